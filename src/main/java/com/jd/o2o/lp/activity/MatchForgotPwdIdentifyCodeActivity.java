/*
 * Runs the forgot-password code check: it shows the phone number from the intent, lets the user
 * type the SMS code, and sends it to the gateway in a background task. When the code matches, it
 * opens the reset-password screen with the phone number, the code and the current token. A resend
 * task asks for a new code and, on success, replaces the token and restarts the 60-second resend
 * countdown. The same countdown also starts when the screen opens and on each SendMsgSuccessEvent,
 * with the button disabled until it ends.
 */
package com.jd.o2o.lp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.R;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.SendIdentifyCodeResponse;
import com.jd.o2o.lp.domain.event.SendMsgSuccessEvent;
import com.jd.o2o.lp.http.LPHttpClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Desc: 校验验证码页面
 */
public class MatchForgotPwdIdentifyCodeActivity extends BaseActivity {

    @InjectView
    EditText verificationCode;
    @InjectView
    TextView mobile;
    private MatchForgetPwdIdentifyCodeTask matchForgetPwdIdentifyCodeTask;
    private SendForgetPwdIdentifyTask sendForgetPwdIdentifyTask;
    /**
     * Filled in by the match task just before the request, so the reset screen gets the exact code
     * that was checked.
     */
    private String verifyCode;
    @InjectView
    TextView btnEditMobile, btnSendAgain, verificationButton;
    /**
     * Read once in initView; the resend button does nothing while it is blank.
     */
    String mobileStr;
    @InjectView
    LinearLayout line;
    @InjectExtra
    String verifyCodeToken;
    private SendIdentifyCodeResponse httpResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_forgot_pwd_code);
        initView();
    }

    /**
     * 检测验证码
     */
    @OnClick(id = R.id.verification_button)
    void clickVerification() {
        if (StringUtils.isBlank(verificationCode.getText().toString())) {
            toast(R.string.enter_the_verification);
        } else {
            matchForgetPwdIdentifyCodeTask = new MatchForgetPwdIdentifyCodeTask();
            AsyncTaskExecutor.executeAsyncTask(matchForgetPwdIdentifyCodeTask);
        }
    }

    /**
     * 重发验证码
     */
    @OnClick(id = R.id.btn_send_again)
    void clickSendAgain() {
        if (StringUtils.isNotBlank(mobileStr)) {
            sendForgetPwdIdentifyTask = new SendForgetPwdIdentifyTask();
            AsyncTaskExecutor.executeAsyncTask(sendForgetPwdIdentifyTask);
        }
    }

    /**
     * 返回修改手机号页面
     */
    @OnClick(id = R.id.btn_edit_mobile)
    void clickEditMobile() {
        router.open("lp/forgot_pwd");
        finish();
    }

    private void initView() {
        // Requires the launching intent to carry a "mobile" string extra.
        mobileStr = getIntent().getStringExtra("mobile").toString();
        mobile.setText(mobileStr);

        verificationCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the underline and shows the verify button, then undoes that if the field
                // is now empty, so the button is shown only while a code is typed.
                line.setVisibility(View.GONE);
                verificationButton.setVisibility(View.VISIBLE);
                if (verificationCode.getText().length() == 0) {
                    line.setVisibility(View.VISIBLE);
                    verificationButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Sets the same state once at start, since the watcher only fires on later changes.
        if (verificationCode.getText().toString().length() > 0) {
            line.setVisibility(View.GONE);
            verificationButton.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
            verificationButton.setVisibility(View.GONE);
        }
        //默认就开启倒计时
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, e.g. 59500 ms left shows 59; each tick
                // also keeps the button grey and unclickable.
                btnSendAgain.setText(millisUntilFinished / 1000 + "秒后可再次重发");
                btnSendAgain.setTextColor(Color.GRAY);
                btnSendAgain.setClickable(false);
            }

            @Override
            public void onFinish() {
                btnSendAgain.setText(R.string.send_again);
                // After 60 s the button reads send_again again, turns red and can be clicked.
                btnSendAgain.setTextColor(Color.RED);
                btnSendAgain.setClickable(true);
            }
        }.start();
    }

    @Subscribe
    public void onSendMsgSuccessEvent(SendMsgSuccessEvent event) {
        // Gives the same 60-second lock as initView each time this event arrives.
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendAgain.setText(millisUntilFinished / 1000 + "秒后可再次重发");
                btnSendAgain.setTextColor(Color.GRAY);
                btnSendAgain.setClickable(false);
            }

            @Override
            public void onFinish() {
                btnSendAgain.setText(R.string.send_again);
                btnSendAgain.setTextColor(Color.RED);
                btnSendAgain.setClickable(true);
            }
        }.start();
    }

    /**
     * 获取短信验证码
     */
    class SendForgetPwdIdentifyTask extends BaseAsyncTask<String, String[], Integer> {


        @Override
        protected Integer onExecute(String... item) {
            // Cleared first so a response left over from an earlier run cannot count as success.
            httpResponse = null;
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("mobilePhoneNumber", mobile.getText().toString());
                // The task treats the request as finished when this call returns: the callback
                // must have set httpResponse by then, or the null check below fails.
                LPHttpClient.request(APIConstant.SEND_IDENTIFY_CODE, postBody, eventBus, true, "1.3", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            httpResponse = RestUtil.parseAs(SendIdentifyCodeResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {
                        // A failure shows the exception message right away; httpResponse then
                        // stays null, so onPostExecute also shows a fallback message.
                        toast(exception.getMessage());
                    }
                });
                if (httpResponse == null) {
                    throw new IOException();
                }
            } catch (Exception e) {
                // Any error, including the forced IOException, maps to -2, which onPostExecute
                // passes to isOk with the response.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, httpResponse)) {
                // The new token overrides the injected one and is the one passed on by the match
                // task.
                verifyCodeToken = httpResponse.result.verifyCodeToken;
                // 开启计时
                CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnSendAgain.setText(millisUntilFinished / 1000 + "秒后可再次重发");
                        btnSendAgain.setTextColor(Color.GRAY);
                        btnSendAgain.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        btnSendAgain.setText(R.string.send_again);
                        btnSendAgain.setTextColor(Color.RED);
                        btnSendAgain.setClickable(true);
                    }
                }.start();
            } else {
                // Prefers the server's msg; with no response or a blank msg it shows a fixed text.
                if (httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)) {
                    toast(httpResponse.msg);
                } else {
                    toast("获取验证码失败");
                }
            }

        }
    }

    /**
     * 根据手机号和验证码 判断是否匹配
     */
    class MatchForgetPwdIdentifyCodeTask extends BaseAsyncTask<String, String[], Integer> {

        /**
         * Set by the request callback and read in onPostExecute; it stays null when the request
         * fails or the body cannot be parsed.
         */
        HttpResponse matchResponse;

        @Override
        protected Integer onExecute(String... item) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("mobilePhoneNumber", mobile.getText().toString());
                // Read while the task runs and saved in the field, so text typed after the request
                // is sent does not change what is passed on.
                verifyCode = verificationCode.getText().toString();
                postBody.put("verifyCode", verifyCode);
                // The flag "yn" is always sent as "0" with the number and code.
                postBody.put("yn", "0");
                LPHttpClient.request(APIConstant.MATCH_IDENTIFY_CODE, postBody, eventBus, true, "1.1", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            matchResponse = RestUtil.parseAs(HttpResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (matchResponse == null) {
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
            if (isOk(result, matchResponse)) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobileStr);
                bundle.putString("verifyCode", verifyCode);
                bundle.putString("verifyCodeToken", verifyCodeToken);
                // This screen is not finished, so back from the reset screen returns here.
                router.open("lp/resetPwd", mContext, bundle);
            } else {
                if (matchResponse != null && StringUtils.isNotBlank(matchResponse.msg)) {
                    toast(matchResponse.msg);
                } else {
                    toast(R.string.the_verification_code_is_wrong);
                }
            }
        }
    }

}
