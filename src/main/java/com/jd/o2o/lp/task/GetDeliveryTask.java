/*
 * Submits a scanned bar code and a city id for the current delivery man and reports the outcome.
 * onExecute posts deliveryManId, barCode and cityId through LPHttpClient (API version "1.1"). It
 * parses the reply as a plain HttpResponse and returns -2 if none was parsed. On success,
 * onPostExecute shows any server message and posts OrderActionDoneEvent. On failure outside the
 * gateway-error case, it prompts with the server message or a default text and posts
 * ReDecodeEvent. The two constructors differ only in whether the loading indicator is a View or a
 * Dialog.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.OrderActionDoneEvent;
import com.jd.o2o.lp.domain.event.ReDecodeEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GetDeliveryTask extends BaseAsyncTask<String, String[], Integer> {

    private String barCode;
    private String cityId;
    /**
     * Parsed as the generic HttpResponse. onPostExecute uses only its msg text besides the isOk
     * check.
     */
    private HttpResponse httpResponse;
    private EventBus eventBus;

    private Activity mContext;

    public GetDeliveryTask(Activity context, EventBus eventBus,
                           View showLoading, String barCode, String cityId) {
        super(showLoading);
        this.barCode = barCode;
        this.cityId = cityId;
        mContext = context;
        this.eventBus = eventBus;
    }

    public GetDeliveryTask(Activity context, EventBus eventBus, Dialog loading,
                           String barCode, String cityId) {
        super(loading);
        this.barCode = barCode;
        this.cityId = cityId;
        mContext = context;
        this.eventBus = eventBus;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            JSONObject postBody = new JSONObject();
            postBody.put("deliveryManId", User.currentUser().id);
            postBody.put("barCode", barCode);
            postBody.put("cityId", cityId);

            LPHttpClient.request(APIConstant.GET_DELEVERY_SUCCESS,postBody,eventBus,false,"1.1",new LPHttpClient.ResponseHandle() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        httpResponse = RestUtil.parseAs(HttpResponse.class,
                                content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException exception) {

                }
            });

            // A failed call or unparsable body leaves httpResponse null here, and the IOException
            // catch turns that into -2.
            if (httpResponse == null) {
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
        if (isOk(result, httpResponse)) {
            // On success a message is shown only when the server sent one, and the done event is
            // posted either way.
            if (StringUtils.isNotBlank(httpResponse.msg)) {
                ToastUtils.showLong(mContext, httpResponse.msg);
            }
            if (eventBus != null) {
                eventBus.post(new OrderActionDoneEvent());
            }
        } else {
            if (isGWErrorAndResponseIsNull(httpResponse)) {

            } else {
                // This default text is replaced by the server's msg whenever that msg is
                // non-blank.
                String msg = "提交失败";
                if (httpResponse != null
                        && StringUtils.isNotBlank(httpResponse.msg)) {
                    msg = httpResponse.msg;
                }
                AppUtils.prompt(mContext, msg);
                // Every failure outside the gateway-error case pairs the prompt with this event.
                // Both bus posts in this method are skipped when no bus was given.
                if (eventBus != null) {
                    eventBus.post(new ReDecodeEvent());
                }
            }
        }
    }

}
