/*
 * Checks a twice-entered new password, posts it with the verified number, code and code token
 * taken from the intent, and on success clears the stored session before returning to login.
 * clickSure validates the input, and ForgetPasswordTask builds and sends the body. Its success
 * handler fills updatePasswordResponse, and onPostExecute then chooses between logging out,
 * showing the server's message, or showing a generic failure.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.UpdatePasswordResponse;
import com.jd.o2o.lp.http.LPHttpClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 重置密码: sets a new password for the number whose code MatchForgotPwdIdentifyCodeActivity
 * checked (extras mobile, verifyCode, verifyCodeToken), then goes back to the login screen.
 */
public class ResetPwdActivity extends BaseActivity {

    @InjectView
    EditText newPwd, newPwdAgain;
    /**
     * These extras are sent unchanged, so the screen that checked the code must supply all three.
     */
    @InjectExtra
    String mobile, verifyCode, verifyCodeToken;

    private UpdatePasswordResponse updatePasswordResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
    }

    @OnClick(id = R.id.btnSure)
    void clickSure() {
        // Neither entry is trimmed, so spaces count toward the 6 to 20 character limit: five
        // letters plus a trailing space has length 6 and passes.
        String newPwdStr = newPwd.getText().toString();
        String newPwdAgainStr = newPwdAgain.getText().toString();
        // Checks run in order and only the first failure is shown; the final comparison is exact
        // and case-sensitive.
        if (StringUtils.isBlank(newPwdStr)) {
            toast(R.string.please_set_a_new_password);
        } else if (newPwdStr.length() < 6 || newPwdStr.length() > 20) {
            toast(R.string.please_enter_the_password_inside_length);
        } else if (StringUtils.isBlank(newPwdAgainStr)) {
            toast(R.string.please_enter_the_new_password_again);
        } else if (!newPwdStr.equals(newPwdAgainStr)) {
            toast(R.string.please_enter_the_same_new_password);
        } else {
            AsyncTaskExecutor.executeAsyncTask(new ForgetPasswordTask(showLoading()));
        }
    }

    class ForgetPasswordTask extends BaseAsyncTask<String, String[], Integer> {

        public ForgetPasswordTask(View showLoading) {
            super(showLoading);
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("mobilePhoneNumber", mobile);
                postBody.put("verifyCode", verifyCode);
                postBody.put("verifyCodeToken", verifyCodeToken);
                // The password is re-read from the field at send time instead of being passed from
                // clickSure.
                postBody.put("newPassword", newPwd.getText().toString());
                // updatePasswordResponse is only set inside onSuccess, and the null check after
                // this call treats it as filled once request returns. A failure or a parse error
                // leaves it null, which gives -2.
                LPHttpClient.request(APIConstant.FORGET_PASSWORD, postBody, eventBus, false, "1.0", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            updatePasswordResponse = RestUtil.parseAs(UpdatePasswordResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (updatePasswordResponse == null) {
                    throw new IOException();
                }
            } catch (Exception e) {
                // Any exception gives -2. A result of 0 only means a reply was parsed, and isOk in
                // onPostExecute decides whether the reset succeeded.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, updatePasswordResponse)) {
                toast(R.string.update_password_success);
                // the session of the old password is over, as after a change of password
                appPrefs.setUserToken("");
                // The token and cookie are both blanked before logoutToLoginPage, so the login
                // screen starts without the old session.
                appPrefs.setCookie("");
                logoutToLoginPage();
                finish();
            } else if (updatePasswordResponse != null && StringUtils.isNotBlank(updatePasswordResponse.msg)) {
                toast(updatePasswordResponse.msg);
            } else {
                toast(R.string.update_password_fail);
            }
        }
    }
}
