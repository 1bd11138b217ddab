/*
 * Registration runs as a fixed sequence of UI events and task results. A validated number triggers
 * the code request, and the success event creates identifyCodeRequest and starts a 60 second
 * resend lock. The register button only goes ahead once that object exists, and RegisterTask then
 * posts the form. A successful reply starts a login task, whose card-info event closes this screen
 * by opening the real-name check. Server errors can reach the user both through the gateway error
 * event and through the task's own result handling.
 */
package com.jd.o2o.lp.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.RegisterIdentifiyCodeRequest;
import com.jd.o2o.lp.domain.RegisterRequest;
import com.jd.o2o.lp.domain.RegisterResponse;
import com.jd.o2o.lp.domain.event.GWHttpErrorEvent;
import com.jd.o2o.lp.domain.event.GetCardInfoEvent;
import com.jd.o2o.lp.domain.event.SendMsgSuccessEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.task.LoginTask;
import com.jd.o2o.lp.task.SendMsgCheckTask;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 注册页面. The mobile number gets a register SMS code (SendMsgCheckTask); the number the code went
 * to, the code, the password, the introducer and the account type (extra accountTypeNo) are then
 * registered (RegisterRequest), the new courier signs in (LoginTask type 1) and goes on to the
 * real-name check (lp/card_check with isFromRegist). A password passed in (extra "password") is
 * filled in.
 */
public class RegisterActivity extends BaseActivity {

    @InjectView
    EditText mobile, verificationCode, password, introducerId;
    @InjectView
    TextView btnSendCode;
    @InjectView
    CheckBox protocolCheck;

    private long accountTypeNo;
    /**
     * The number the code was sent to, and the code typed for it.
     */
    private RegisterIdentifiyCodeRequest identifyCodeRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // -1 marks a missing account type; RegisterTask only sends accountType for values of 0 or
        // more, so the request omits the field when no type was passed.
        accountTypeNo = getIntent().getLongExtra("accountTypeNo", -1);
        // A blank or absent extra leaves the password field as the layout sets it.
        if (StringUtils.isNotBlank(getIntent().getStringExtra("password"))) {
            password.setText(getIntent().getStringExtra("password"));
        }
    }

    @OnClick(id = R.id.btnSendCode)
    void clickSendCode() {
        // The number is trimmed before the blank and 11-digit checks, so a number typed with
        // leading or trailing spaces passes and is sent without them.
        String mobileStr = mobile.getText().toString().trim();
        if (StringUtils.isBlank(mobileStr)) {
            toast(R.string.please_enter_the_mobile_phone_number);
        } else if (!StringUtils.checkMobile(mobileStr)) {
            toast(R.string.please_enter_the_right_phone_number);
        } else {
            // The number used for registration comes back in SendMsgSuccessEvent rather than being
            // re-read from this field, so editing the field after sending does not change which
            // number is registered.
            AsyncTaskExecutor.executeAsyncTask(new SendMsgCheckTask(showLoading(), mContext, eventBus, mobileStr));
        }
    }

    @OnClick(id = R.id.btnRegister)
    void clickRegister() {
        String codeStr = verificationCode.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces count toward the 6 to 20 character
        // limit and are sent as typed.
        String pwdStr = password.getText().toString();
        // Checks run in a fixed order and only the first failure is shown; identifyCodeRequest is
        // non-null only after a code was sent successfully on this screen instance.
        if (identifyCodeRequest == null) {
            toast("请先获取验证码");
        } else if (StringUtils.isBlank(codeStr)) {
            toast(R.string.please_enter_the_verification_code);
        } else if (StringUtils.isBlank(pwdStr)) {
            toast(R.string.please_enter_the_password);
        } else if (pwdStr.length() < 6 || pwdStr.length() > 20) {
            toast(R.string.please_enter_the_password_inside_length);
        } else if (!protocolCheck.isChecked()) {
            toast("请阅读并同意注册协议");
        } else {
            // The typed code is stored on the same object as the number, so RegisterTask reads
            // both from one place; a later send replaces the object and drops this code.
            identifyCodeRequest.identifyCode = codeStr;
            AsyncTaskExecutor.executeAsyncTask(new RegisterTask(loading()));
        }
    }

    /**
     * 注册协议
     */
    @OnClick(id = R.id.registerProtocol)
    void clickRegisterProtocol() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("h5post", false);
        bundle.putBoolean("h5get", true);
        bundle.putString("h5url", APIConstant.H5_REGISTER_PROTOCOL);
        bundle.putString("title", "注册协议");
        bundle.putBoolean("isFirstRegUser", false);
        router.open("lp/h5_reorcharge", mContext, bundle);
    }

    @Subscribe
    public void onSendMsgSuccessEvent(SendMsgSuccessEvent event) {
        // Each successful send replaces the stored number, so registration always targets the most
        // recent number a code went to.
        identifyCodeRequest = new RegisterIdentifiyCodeRequest();
        identifyCodeRequest.mobilePhoneNumber = event.mobilePhoneNumber;
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label shows whole remaining seconds, truncated: for example, 45999 ms left
                // shows 45.
                btnSendCode.setText(millisUntilFinished / 1000 + "秒后可再次重发");
                btnSendCode.setTextColor(Color.GRAY);
                btnSendCode.setClickable(false);
            }

            @Override
            public void onFinish() {
                btnSendCode.setText(R.string.send_again);
                btnSendCode.setTextColor(Color.RED);
                btnSendCode.setClickable(true);
            }
        }.start();
    }

    /**
     * LoginTask type 1 ends here: a signed-in new courier goes on to the real-name check.
     */
    @Subscribe
    public void onGetCardInfoEvent(GetCardInfoEvent event) {
        // Both flags must be set, so card-info events from other login paths or from a failed
        // login leave this screen open.
        if (event.isFromRegist && event.isLoginSuccess) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromRegist", true);
            router.open("lp/card_check", mContext, bundle);
            finish();
        }
    }

    /**
     * 网关请求错误事件: the server's message (a wrong code, a number already registered).
     */
    @Subscribe
    public void onGWHttpErrorEvent(GWHttpErrorEvent event) {
        try {
            // event.msg is parsed as a raw JSON response body; a parse failure is only logged, and
            // a blank msg shows nothing.
            HttpResponse response = RestUtil.parseAs(HttpResponse.class, event.msg);
            if (response != null && StringUtils.isNotBlank(response.msg)) {
                toast(response.msg);
            }
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }

    class RegisterTask extends BaseAsyncTask<String, String[], Integer> {

        private RegisterResponse registerResponse;

        public RegisterTask(Dialog dialog) {
            super(dialog);
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                // The password and the protocol box are read again at execution time instead of
                // using the values validated in clickRegister; agreement is sent as 1 or 0.
                RegisterRequest request = new RegisterRequest(identifyCodeRequest.mobilePhoneNumber, password.getText().toString(),
                        identifyCodeRequest.identifyCode, protocolCheck.isChecked() ? 1 : 0);
                // The blank check runs on the untrimmed text, but the value sent is trimmed.
                if (StringUtils.isNotBlank(introducerId.getText().toString())) {
                    request.introducerId = introducerId.getText().toString().trim();
                }
                if (accountTypeNo >= 0) {
                    request.accountType = String.valueOf(accountTypeNo);
                }
                // registerResponse is only set inside onSuccess, and the null check right after
                // this call treats it as filled once request returns. A failed call or a parse
                // error leaves it null, which ends in -2.
                LPHttpClient.request(APIConstant.REGISTER, (JSONObject) JSON.toJSON(request), eventBus, false, "1.0", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            registerResponse = RestUtil.parseAs(RegisterResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (registerResponse == null) {
                    throw new IOException();
                }
            } catch (Exception e) {
                // Every exception, including the one thrown for a missing response, collapses to
                // -2. A result of 0 only means a reply was parsed, and onPostExecute judges
                // success from its content.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Success needs both isOk and a non-null result field. Login uses the number the code
            // went to, not the current text of the mobile field.
            if (isOk(result, registerResponse) && registerResponse.result != null) {
                toast("注册成功");
                AsyncTaskExecutor.executeAsyncTask(new LoginTask(mContext, loading(), identifyCodeRequest.mobilePhoneNumber,
                        password.getText().toString(), true, eventBus, 1));
            } else if (!isGWErrorAndResponseIsNull(registerResponse)) {
                // Falls back to a generic failure text when the server gave no msg.
                toast(StringUtils.isNotBlank(registerResponse.msg) ? registerResponse.msg : "注册失败");
            }
        }
    }
}
