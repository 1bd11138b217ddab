/*
 * Runs the forgot-password screen: the user enters a mobile number, and tapping confirm validates
 * it and starts a background task that posts the number to the send-identify-code API. The task
 * parses the reply into the activity's httpResponse field, and onPostExecute reads that field on
 * completion. On success it opens the identify-code route with the number and the returned token.
 * Separately, a bus subscriber opens the same route with only the number when a
 * SendMsgSuccessEvent arrives.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.SendIdentifyCodeResponse;
import com.jd.o2o.lp.domain.event.SendMsgSuccessEvent;
import com.jd.o2o.lp.http.LPHttpClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ForgotPwdActivity extends BaseActivity {

    @InjectView
    TextView btnSure;
    @InjectView
    TextView promptState;
    @InjectView
    EditText mobile;


    /**
     * 将验证码用户不可见的一串token值
     */
    private String verifyCodeToken;
    private SendIdentifyCodeResponse httpResponse;
    private SendForgetPwdIdentifyTask sendForgetPwdIdentifyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
    }

    @OnClick(id = R.id.btnSure)
    void clickSureVerification() {
        String mobileStr = mobile.getText().toString();
        // The blank check runs before the format check, so only a number that passes both starts a
        // request.
        if (StringUtils.isBlank(mobileStr)) {
            toast(R.string.please_enter_the_mobile_phone_number);
        } else if (!StringUtils.checkMobile(mobileStr)) {
            toast(R.string.please_enter_the_right_phone_number);
        } else {
            // Each valid tap builds a new task bound to the loading view from showLoading(), and
            // the field keeps only the latest one.
            sendForgetPwdIdentifyTask = new SendForgetPwdIdentifyTask(showLoading());
            AsyncTaskExecutor.executeAsyncTask(sendForgetPwdIdentifyTask);

        }
    }

    /**
     * Unlike the task path, this bundle carries no verifyCodeToken, only the number from the
     * event.
     */
    @Subscribe
    public void onSendMsgSuccessEvent(SendMsgSuccessEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile", event.mobilePhoneNumber);
        router.open("lp/match_forgot_pwd_identify_code", mContext, bundle);
    }


    /**
     * onExecute yields 0 when a response was parsed and -2 when the request threw or nothing was
     * parsed.
     */
    class SendForgetPwdIdentifyTask extends BaseAsyncTask<String, String[], Integer> {

        public SendForgetPwdIdentifyTask(View showLoading) {
            super(showLoading);
        }

        @Override
        protected Integer onExecute(String... params) {
            // Cleared first so a response left over from an earlier run cannot pass as this run's
            // result.
            httpResponse = null;
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("mobilePhoneNumber", mobile.getText().toString());

                // The null check below relies on onSuccess having already run when this call
                // returns; if the request completes later, httpResponse is still null here and
                // the task reports -2.
                LPHttpClient.request(APIConstant.SEND_IDENTIFY_CODE, postBody, eventBus, true, "1.3", new LPHttpClient.ResponseHandle() {

                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            // If parsing fails, the exception is only printed and httpResponse
                            // stays null, so the run reports -2.
                            httpResponse = RestUtil.parseAs(SendIdentifyCodeResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (httpResponse == null) {
                    throw new IOException();
                }
            } catch (Exception e) {
                // Every exception, including the IOException thrown for a missing response, ends
                // up as -2.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // When the check fails, a non-blank server message is shown if one exists; otherwise a
            // fixed failure text is shown.
            if (isOk(result, httpResponse)) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile.getText().toString());
                // The token is kept on the activity as well as passed to the next screen alongside
                // the number.
                verifyCodeToken = httpResponse.result.verifyCodeToken;
                bundle.putString("verifyCodeToken", verifyCodeToken);
                router.open("lp/match_forgot_pwd_identify_code", mContext, bundle);
            } else if (httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)) {
                toast(httpResponse.msg);
            } else {
                toast("获取验证码失败");
            }
        }
    }


}
