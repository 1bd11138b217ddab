/*
 * Loads card information for the current delivery man and broadcasts GetCardInfoEvent. onExecute
 * posts the user id through LPHttpClient with API version "2.0" and records the parsed
 * GetCardResponse. It returns -2 when no response was parsed. On success, onPostExecute stores a
 * non-blank result in the app session and posts the event with isFromRegist copied in. On failure
 * it shows the server msg or a generic toast, except in the gateway-error case.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.GetCardResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GetCardInfoEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GetCardInfoTask extends BaseAsyncTask<String, String, Integer> {
    private GetCardResponse response;
    private Activity mContext;
    private EventBus eventBus;
    private Router router;
    /**
     * This flag is not read by the task itself; it is only copied into the posted event so
     * listeners can tell which flow started the load.
     */
    private boolean isFromRegist;

    public GetCardInfoTask(Activity mContext, EventBus eventBus, Router router, boolean isFromRegist) {
        this.mContext = mContext;
        this.eventBus = eventBus;
        this.router = router;
        this.isFromRegist = isFromRegist;
    }

    @Override
    protected Integer onExecute(String... params) {

        try {
            JSONObject postBody = new JSONObject();
            postBody.put("deliveryManId", User.currentUser().id);
            LPHttpClient.request(APIConstant.GET_CARD_INDO, postBody, eventBus, false, "2.0", new LPHttpClient.ResponseHandle() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        response = RestUtil.parseAs(GetCardResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException exception) {
                }
            });

            // A failed call or parse error leaves response null here, which the IOException catch
            // turns into -2.
            if (response == null) {
                throw new IOException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {

            return -2;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isOk(result, response)) {
            if (StringUtils.isNotBlank(response.result)) {
                // The result is stored only when it is non-blank, but the event below is posted
                // either way. Listeners may therefore find an older value, or no value, in the
                // session.
                LPApp.getInstance().session.put(" card_info_key", response.result);
            }
            GetCardInfoEvent event = new GetCardInfoEvent();
            event.isFromRegist = isFromRegist;
            // eventBus is used here without a null check, so this task needs a non-null bus on the
            // success path.
            eventBus.post(event);
        } else {
            // When isGWErrorAndResponseIsNull holds, no toast is shown at all.
            if (isGWErrorAndResponseIsNull(response)) {

            } else if (response != null && StringUtils.isNotEmpty(response.msg)) {
                ToastUtils.showShort(mContext, response.msg);
            } else {
                ToastUtils.showShort(mContext, "获取数据失败");
            }
        }
    }
}
