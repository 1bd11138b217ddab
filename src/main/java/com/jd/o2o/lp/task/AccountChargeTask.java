/*
 * Requests a wallet top-up page for the current delivery man and opens it in an in-app web view.
 * onExecute posts the user id and a fixed amount through LPHttpClient. Its success handler parses
 * the reply into chargeRespone. When nothing was parsed it returns -2; otherwise it logs a click
 * data point and returns 0. onPostExecute then opens the returned URL through the router. Failing
 * that, it shows the server message, posting UpdateAccountEvent when a bus was given, or a generic
 * failure toast.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.WalletChargeResponse;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class AccountChargeTask extends BaseAsyncTask<String, String[], Integer> {
    private EventBus eventBus;
    private Activity mContext;
    /**
     * Only the success handler inside onExecute writes this field, and onPostExecute reads it
     * later. It stays null when the request fails or the body cannot be parsed.
     */
    private WalletChargeResponse chargeRespone;

    public AccountChargeTask(View showLoading, Activity context,
                             EventBus eventBus) {
        super(showLoading);
        mContext = context;
        this.eventBus = eventBus;
    }

    /**
     * This constructor leaves eventBus null, so the request is sent without a bus and
     * onPostExecute skips posting UpdateAccountEvent.
     */
    public AccountChargeTask(View showLoading, Activity context) {
        super(showLoading);
        mContext = context;
    }

    @Override
    protected Integer onExecute(String... params) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("deliveryManId", User.currentUser().id);
            postBody.put("tradeAmount", 200);
            LPHttpClient.request(APIConstant.WANGYIN_ACCOUNT_CHARGE, postBody, eventBus, true, "1.1", new LPHttpClient.ResponseHandle() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        chargeRespone = RestUtil.parseAs(WalletChargeResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException exception) {
                }
            });
            // This check runs right after request returns. A failed call or a parse error leaves
            // the field null, and the IOException catch below turns that into -2.
            if (chargeRespone == null) {
                throw new IOException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {

            return -2;
        }
        // This line is reached only when a parsed response exists, so the tracking point records
        // only those runs, with the posted body as its data.
        dataPoint4ClickEvent(mContext, null, null,
                "fillinaccountDown", postBody.toString());
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isOk(result, chargeRespone)) {
            // A non-blank result is used as the page URL. The page is opened for a GET, with
            // "h5get" true and "h5post" false.
            if (StringUtils.isNotBlank(chargeRespone.result)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("h5post", false);
                bundle.putBoolean("h5get", true);
                bundle.putString("h5url",
                        chargeRespone.result);
                bundle.putBoolean("isFirstRegUser", false);
                bundle.putString("title", "京东钱包");
                Router.getInstance().open("lp/h5_reorcharge", mContext, bundle);
            } else {
                // When there is no URL, a non-blank msg is shown as a toast and, if a bus exists,
                // an account refresh event is posted first.
                if (StringUtils.isNotBlank(chargeRespone.msg)) {
                    if (eventBus != null) {
                        eventBus.post(new UpdateAccountEvent());
                    }
                    ToastUtils.showShort(mContext, chargeRespone.msg);

                } else {
                    ToastUtils.showShort(mContext, "失败");
                }
            }
        } else {
            ToastUtils.showShort(mContext, "失败");

        }
    }

}
