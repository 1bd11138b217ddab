/*
 * Asks the server to send a verification code to a mobile number. onExecute posts the number to
 * the registration-verifying endpoint and keeps the parsed reply in httpResponse, returning 0 when
 * a reply was parsed and -2 otherwise. onPostExecute posts a SendMsgSuccessEvent carrying the
 * number when isOk accepts the reply. Otherwise it toasts the server message or a generic text,
 * unless isGWErrorAndResponseIsNull holds.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.event.SendMsgSuccessEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SendMsgCheckTask extends BaseAsyncTask<String, String[], Integer> {
    String mobilePhoneNumber;//手机号码
    HttpResponse httpResponse;
    Activity mContext;
    EventBus eventBus;
    /**
     * The View goes to the superclass as the loading indicator, and num is the number sent in the
     * body and carried in the success event.
     */
    public SendMsgCheckTask(View showLoading, Activity context, EventBus eventBus,String num) {
        super(showLoading);
        mobilePhoneNumber = num;
        mContext = context;
        this.eventBus = eventBus;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            JSONObject postBody = new JSONObject();
            postBody.put("mobilePhoneNumber", mobilePhoneNumber);

            LPHttpClient.request(APIConstant.REGISER_REGISTER_VERIFYING, postBody, eventBus,false,"1.0", new LPHttpClient.ResponseHandle() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        httpResponse = RestUtil.parseAs(HttpResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFail(RestException exception) {

                }
            });
            // This IOException and every other exception land in a single catch that returns -2
            // without printing anything.
            if (httpResponse == null) {
                throw new IOException();
            }

        } catch (Exception e) {
            //申请失败
            return -2;
        }
        //申请成功
        return 0;
    }

    //成功后展示
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
       // A success shows no toast; it only posts the event carrying the number.
       if (isOk(result, httpResponse)) {
            eventBus.post(new SendMsgSuccessEvent(mobilePhoneNumber));
        }else{//根据状态码来，处理不同的错误提示信息
            // When isGWErrorAndResponseIsNull holds, nothing is shown; otherwise the server's msg
            // is preferred and the generic verification-code failure text is the fallback.
            if(!isGWErrorAndResponseIsNull(httpResponse)) {
                if(httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)){
                    ToastUtils.showLong(mContext,httpResponse.msg);
                }else{
                    ToastUtils.showLong(mContext,"获取验证码失败");
                }
            }
        }
    }
}
