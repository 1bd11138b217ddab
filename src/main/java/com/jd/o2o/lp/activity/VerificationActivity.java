/*
 * Lets the user confirm the SMS code sent to a mobile number before registering. onCreate reads
 * the name, password and number from the intent, shows the number, and starts a 60-second
 * countdown that keeps the resend button unclickable. Resend runs GetVerificationTask, which
 * restarts the countdown on success. Submit runs VerificationTask, which on success stores the
 * name, password and number on the current user. Each task parks its parsed reply in an activity
 * field inside onExecute and returns 0 or -2; onPostExecute then reads that field back together
 * with the result. A SendMsgSuccessEvent from the event bus also restarts the countdown.
 */
package com.jd.o2o.lp.activity;

import android.content.Intent;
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
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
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
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.WalletInfoResponse;
import com.jd.o2o.lp.domain.event.SendMsgSuccessEvent;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@Deprecated
public class VerificationActivity extends BaseActivity {

    @InjectView
    EditText verificationCode;

    @InjectView
    LinearLayout line;

    @InjectView
    TextView mobile;

    @InjectView
    TextView btnSendAgain;

    @InjectView
    TextView btnEditMobile;

    @InjectView
    TextView verificationButton;

    /**
     * Values carried in from the intent. They are kept so they can be handed back to registration
     * or saved on the current user after a correct code.
     */
    private String userName;
    private String password;
    private String mobileNumber;
    private GetVerificationTask getVerificationTask;
    /**
     * Replies parsed by the REST handlers during onExecute and read again in onPostExecute. A null
     * value after the post is what onExecute turns into the -2 result.
     */
    private HttpResponse matchIdentifyCodeResponse;
    private HttpResponse httpResponse;
    private WalletInfoResponse walletInfoRespone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        initView();
    }



    /**
     * Goes back to the register route with the name and password, so they need not be typed again.
     * It then finishes this screen.
     */
    @OnClick(id = R.id.btn_edit_mobile)
    void clickEditMobile() {
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        bundle.putString("password", password);
        router.open("lp/register", mContext, bundle);
        finish();
    }

    @OnClick(id = R.id.btn_send_again)
    void clickSendAgain() {
        // A blank number leaves nothing to send to, so the click is ignored. The task itself reads
        // the number from the mobile view, which initView filled from this same value.
        if (StringUtils.isNotBlank(mobileNumber)) {
            getVerificationTask = new GetVerificationTask();
            AsyncTaskExecutor.executeAsyncTask(getVerificationTask);
        }
    }

    @OnClick(id = R.id.verification_button)
    void clickVerificationButton() {
        String verStr = verificationCode.getText().toString();
        // Blank input is rejected locally, with no network call.
        if (StringUtils.isBlank(verStr)) {
            toast(R.string.please_enter_the_verification_code);
        } else {
            VerificationTask verificationTask = new VerificationTask();
            AsyncTaskExecutor.executeAsyncTask(verificationTask);
        }
    }

    private void initView() {
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");
        mobileNumber = intent.getStringExtra("mobile");
        mobile.setText(mobileNumber);

        // Runs for 60000 ms in 1000 ms ticks. onTick shows whole seconds left; for example, 45300
        // ms remaining gives 45. The button stays unclickable until onFinish restores the red
        // resend label.
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnSendAgain.setText((millisUntilFinished / 1000) + "秒后可再次重发");
                btnSendAgain.setTextColor(Color.GRAY);
                btnSendAgain.setClickable(false);
            }

            public void onFinish() {
                btnSendAgain.setText(R.string.send_again);
                btnSendAgain.setTextColor(Color.RED);
                btnSendAgain.setClickable(true);
            }
        }.start();

        // Swaps the underline for the submit button whenever the field holds any text, and swaps
        // back when it is emptied.
        verificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        // The watcher fires only on edits, so the starting state is set here once to match the
        // current text.
        if (verificationCode.getText().toString().length() > 0) {
            line.setVisibility(View.GONE);
            verificationButton.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
            verificationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a fresh 60-second countdown each time this event arrives, with the same label and
     * click behaviour as in initView.
     */
    @Subscribe
    public void onSendMsgSuccessEvent(SendMsgSuccessEvent event) {
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnSendAgain.setText((millisUntilFinished / 1000) + "秒后可再次重发");
                btnSendAgain.setTextColor(Color.GRAY);
                btnSendAgain.setClickable(false);
            }
            public void onFinish() {
                btnSendAgain.setText(R.string.send_again);
                btnSendAgain.setTextColor(Color.RED);
                btnSendAgain.setClickable(true);
            }
        }.start();
    }

    /**
     * Checks the typed code against the number on the server. It returns 0 whenever a reply was
     * parsed, so whether the code actually matched is judged later by isOk on that reply.
     */
    class VerificationTask extends BaseAsyncTask<String, String[], Integer> {
        @Override
        protected Integer onExecute(String... params) {
            try {
                // The body carries the number, the typed code and yn set to "1".
                // AppUtils.getUrlBuilder receives the same body and API version "1.1" when
                // building the URL.
                JSONObject postBody = new JSONObject();
                postBody.put("mobilePhoneNumber", mobileNumber);
                postBody.put("registerVerifingCode", verificationCode.getText().toString());
                postBody.put("yn", "1");

                String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.MATCH_IDENTIFY_CODE_URL), postBody, "1.1").buildUrl();
                // Cleared first so a reply from an earlier attempt cannot be taken for this one.
                // The null check after post relies on the handler having run by the time post
                // returns.
                matchIdentifyCodeResponse = null;
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            matchIdentifyCodeResponse = RestUtil.parseAs(HttpResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (matchIdentifyCodeResponse == null) throw new IOException();

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception ex) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            // On a pass, the name, password and number become the current user's delivery name,
            // password and mobile.
            if (isOk(result, matchIdentifyCodeResponse)) {
                User.currentUser().setDeliveryManName(userName);
                User.currentUser().setPassword(password);
                User.currentUser().setDeliveryMobile(mobileNumber);
            } else {
                // Prefers the server's message. It falls back to the generic wrong-code text when
                // there is no reply or its msg is blank.
                if (matchIdentifyCodeResponse!= null && StringUtils.isNotBlank(matchIdentifyCodeResponse.msg)) {
                    toast(matchIdentifyCodeResponse.msg);
                } else {
                    toast(R.string.the_verification_code_is_wrong);
                }
            }
        }
    }

    /**
     * Asks the server to send a new code to the displayed number, using API version "1.0". A pass
     * restarts the 60-second resend countdown.
     */
    class GetVerificationTask extends BaseAsyncTask<String, String[], Integer> {

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("mobilePhoneNumber", mobile.getText().toString());

                String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.SEND_IDENTIFY_CODE_URL), postBody, "1.0").buildUrl();
                // Reset so the null check below reflects only this request.
                httpResponse = null;
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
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
                        // Shows the failure message. The field stays null, so onExecute still
                        // returns -2 and onPostExecute shows its own failure text as well.
                        toast(exception.getMessage());
                    }
                });
                if (httpResponse == null) throw new IOException();

            } catch (Exception ex) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            if (isOk(result, httpResponse)) {
                new CountDownTimer(60000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        btnSendAgain.setText((millisUntilFinished / 1000) + "秒后可再次重发");
                        btnSendAgain.setTextColor(Color.GRAY);
                        btnSendAgain.setClickable(false);
                    }
                    public void onFinish() {
                        btnSendAgain.setText(R.string.send_again);
                        btnSendAgain.setTextColor(Color.RED);
                        btnSendAgain.setClickable(true);
                    }
                }.start();
            } else {
                // Uses the server message if there is one, otherwise a fixed failure text.
                if (httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)) {
                    toast(httpResponse.msg);
                } else {
                    toast("获取验证码失败");
                }
            }
        }
    }

    /**
     * Fetches wallet registration information for the current user's deliveryManId. apiVersion is
     * added as a URL parameter after AppUtils builds the base URL from the body.
     */
    class GetWalletInfoTask extends BaseAsyncTask<String, String[], Integer> {
        public GetWalletInfoTask() {}
        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                UrlBuilder builder = new UrlBuilder(APIConstant.GET_WANGYIN_REG_INFO);
                builder = AppUtils.getUrlBuilder(builder, postBody);
                builder.parameter("apiVersion", "1.0");
                String urlString = builder.buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            walletInfoRespone = RestUtil.parseAs(WalletInfoResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (walletInfoRespone == null) throw new IOException();

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception ex) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            // A toast appears only when the request yielded neither a usable result nor a server
            // message. A result or a message alone produces no visible change here.
            if (isOk(result, walletInfoRespone) && walletInfoRespone.result != null) {
            }
            else {
                if (walletInfoRespone != null && StringUtils.isNotBlank(walletInfoRespone.msg)) {
                } else {
                    toast("获取网银相关基础信息出错");
                }
            }
        }
    }
}
