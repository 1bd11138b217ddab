/*
 * Runs the login screen: it checks network and input, then either opens the main screen at once,
 * when the typed name is the stored current user, a cookie is stored and the password matches a
 * saved account, or starts a LoginTask whose outcome comes back as bus events. Saved accounts from
 * AppPrefs feed both that shortcut check and a drop-down picker under the user-name field. The
 * login, register and forgot-password click handlers name pointClickData as their after hook to
 * record analytics. Gateway events received on the bus become an update prompt, logout handling,
 * or a toast plus an uploaded error log.
 */
package com.jd.o2o.lp.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.R;
import com.jd.o2o.lp.adapter.LoginPupupWindowAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GWForceUpdateEvent;
import com.jd.o2o.lp.domain.event.GWHttpErrorEvent;
import com.jd.o2o.lp.domain.event.GWLogoutEvent;
import com.jd.o2o.lp.domain.event.LoginEvent;
import com.jd.o2o.lp.domain.event.RefreshAccountEvent;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.task.LoginTask;
import com.jd.o2o.lp.task.UploadExceptionLogTask;
import com.jd.o2o.lp.utils.DoubleClickExitUtils;
import com.jd.o2o.lp.utils.GWForceUpdateUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class LoginActivity extends BaseActivity {

    /**
     * Created in initData, and created again whenever a RefreshAccountEvent arrives; onKeyDown
     * hands every back press to it.
     */
    private DoubleClickExitUtils doubleClickExitHelper;

    @InjectView
    EditText userName, password;
    @InjectView
    ImageView removePwd;
    /**
     * Replaced on each login attempt that does not take the saved-cookie shortcut; the previous
     * task is not cancelled here.
     */
    private LoginTask loginTask;
    private LayoutInflater layoutInflater;
    /**
     * Built lazily by showWindow and then reused, so the saved-account list it shows is the one
     * read when it was first built.
     */
    private PopupWindow popupWindow;
    private ListView list;
    private List<User> userList;
    /**
     * false means the password is masked; clickPwdStatus flips it and initView applies it.
     */
    private boolean isShowPwd = false;
    @InjectView  ImageView pwdStatus;

    @InjectExtra
    boolean isFromInsurance;//是否是由于骑保帐号而跳转到该页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initData();
        initView();
        // Runs after initView, so the toast appears over a screen whose views are already set up.
        if (isFromInsurance) {
            toast(R.string.no_insurance_toast);
        }
    }


    @OnClick(id = R.id.login, after = "pointClickData")
    public void clickLogin() {
        // The network check comes first, so blank-field prompts are only shown when the device is
        // online.
        if (!SAFUtils.checkNetworkStatus(mContext)) {
            toast("网络有问题，请稍后再试!");
        } else {
            if (StringUtils.isBlank(userName.getText().toString())) {
                toast(R.string.please_enter_a_username);
            } else if (StringUtils.isBlank(password.getText().toString())) {
                toast(R.string.please_enter_the_password);
            } else {
                // The user name is trimmed before it is compared with the stored current user
                // name. The password must match the one saved for that user, or LoginTask runs.
                if (userName.getText().toString().trim().equals(AppPrefs.get(mContext).getCurrentUserName()) && StringUtils.isNotBlank(AppPrefs.get(mContext).getCookie())
                        && isSavedPassword(userName.getText().toString().trim(), password.getText().toString())) {//如果登陆的是上次登陆的用户且存在cookie则直接跳转到mainActivity
                    // No request is made on this path: the stored cookie is reused, logout status
                    // is set to 1 and the screen finishes, so back does not return here.
                    String uri = "lp/main";
                    Bundle bundle = new Bundle();
                    bundle.putInt("registerType", Constant.REGISTER_LOGIN);
                    router.open(uri, this, bundle);
                    AppPrefs.get(this).setLogoutStatus(1);
                    finish();
                } else {
                    // The untrimmed user name is sent here, unlike the trimmed one compared above;
                    // results posted to eventBus reach this activity's @Subscribe handlers such as
                    // onLoginEvent and onGWHttpErrorEvent.
                    loginTask = new LoginTask(mContext, loading(), userName.getText().toString(), password.getText().toString(), true, eventBus, 0);
                    AsyncTaskExecutor.executeAsyncTask(loginTask);
                }
            }
        }
    }


    @OnClick(id = R.id.registerNow, after = "pointClickData")
    public void clickRegisterNow() {
        // The config is cached in the session on first use from AppPrefs, so later clicks reuse
        // the session copy instead of reading prefs again.
        if (app.session.get("cfgInfo") == null) {
            app.session.put("cfgInfo", appPrefs.getCFGInfo());
        }
        CfgInfoResponse response = (CfgInfoResponse) app.session.get("cfgInfo");
        Bundle bundle = new Bundle();
        // Only the first account type's number is passed; with no config, a null result or an
        // empty accountType list, the register screen opens with an empty bundle.
        if (response != null && response.result != null && Lists.isNoBlank(response.result.accountType)) {
            bundle.putLong("accountTypeNo", response.result.accountType.get(0).no);
        }
        router.open("lp/register", mContext, bundle);
    }

    @OnClick(id = R.id.forgetPwd, after = "pointClickData")
    public void clickForgetPwd() {
        // Caches the config in the session so the forgot-password flow can read it from there; the
        // value itself is not used here.
        if (app.session.get("cfgInfo") == null) {
            app.session.put("cfgInfo", appPrefs.getCFGInfo());

        }
        router.open("lp/forgot_pwd");
    }

    @OnClick(id = R.id.imgView)
    void clickImgView() {
        showWindow(userName);
    }

    public void pointClickData(Method method, View v) {
        L.d("pointClickData");
        // The two arrays are parallel: each view id sits at the same index as its event name, e.g.
        // R.id.login pairs with "LoginDown".
        String eventId = DataPointManager.getEventIdByViewId(v, new int[]{R.id.login, R.id.registerNow, R.id.forgetPwd}, new String[]{"LoginDown", "RegisterDown", "ResetPwd"});
        dataPoint4ClickEvent(this, v, method, eventId);
    }

    /**
     * 密码明、暗文（小眼睛）
     *
     **/
    @OnClick(id = R.id.pwd_status)
    void clickPwdStatus() {
        isShowPwd = !isShowPwd;
        if (isShowPwd) {
            pwdStatus.setImageResource(R.mipmap.display_pwd);
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdStatus.setImageResource(R.mipmap.undisplay_pwd);
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end, since swapping the transformation method would otherwise
        // leave it where the new text layout puts it.
        password.setSelection(password.getText().length());
    }

    /**
     * 删除密码
     **/
    @OnClick(id = R.id.remove_pwd)
    void clickRemovePwd() {
        password.setText("");
    }

    @Subscribe
    public void onRefreshAccountEvent(RefreshAccountEvent event) {
        // Only the exit helper is rebuilt; the popup and its cached account list are left as they
        // are.
        initData();
        L.e("onRefreshAccountEvent");
    }

    private void initData() {
        doubleClickExitHelper = new DoubleClickExitUtils(this);
    }

    /**
     * Returns true only when some saved user has exactly this name and this password; a null or
     * empty saved list, or null entries, give false.
     */
    private boolean isSavedPassword(String name, String pwd) {
        List<User> users = AppPrefs.get(mContext).getUserList();
        if (Lists.isBlank(users)) return false;
        for (User u : users) {
            if (u != null && name.equals(u.deliveryManName) && pwd.equals(u.password)) {
                return true;
            }
        }
        return false;
    }

    void initView() {
        // The eye icon always starts in the masked state, matching the default isShowPwd of false.
        pwdStatus.setImageResource(R.mipmap.undisplay_pwd);
        if (isShowPwd) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while the field has text, e.g. after clickRemovePwd
                // sets it to "" the button goes away.
                if (password.getText().length() > 0) {
                    removePwd.setVisibility(View.VISIBLE);
                } else {
                    removePwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showWindow(View view) {
        if (popupWindow == null) {
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View payConfirmView = layoutInflater.inflate(R.layout.activity_login_popupwindow, null);
            list = (ListView) payConfirmView.findViewById(R.id.list);
            AppPrefs app = AppPrefs.get(mContext);
            userList = app.getUserList();
            // With no saved accounts it returns before the popup is built, so nothing is shown and
            // the next click tries again from scratch.
            if (Lists.isBlank(userList)) return;
            LoginPupupWindowAdapter loginPupupWindowAdapter = new LoginPupupWindowAdapter(this, userList);
            list.setAdapter(loginPupupWindowAdapter);
            popupWindow = new PopupWindow(payConfirmView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touching outside the popup can dismiss it, which
        // works together with setOutsideTouchable above.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(userName);

        // The click listener is set again on each show; it looks up the picked account by list
        // position in the cached userList.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userName.setText(userList.get(position).deliveryManName);
                // The saved password is filled in only when the picked name equals the stored
                // current user; any other account leaves the password field empty.
                if (StringUtils.isNotBlank(userName.getText().toString().trim()) && AppPrefs.get(mContext).getCurrentUserName().equals(userName.getText().toString().trim())) {
                    password.setText(userList.get(position).password);
                } else {
                    password.setText("");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default handling never closes the activity
        // directly; the helper decides what a press does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doubleClickExitHelper.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登录事件
     *
     * @param event
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Opens main with the same REGISTER_LOGIN flag as the shortcut in clickLogin, but unlike
        // that path it does not set logout status.
        Bundle bundle = new Bundle();
        bundle.putInt("registerType", Constant.REGISTER_LOGIN);
        router.open("lp/main", mContext, bundle);
        finish();
    }

    @Subscribe
    public void onGWForceUpdateEvent(GWForceUpdateEvent event) {
        GWForceUpdateUtil.onGWForceUpdate(LoginActivity.this, event);
    }

    @Subscribe
    public void onGWLogoutEvent(GWLogoutEvent event) {
        super.onGWLogoutEvent(event, LoginActivity.this);
    }

    /**
     * 网关请求错误事件
     *
     * @param event
     */
    @Subscribe
    public void onGWHttpErrorEvent(GWHttpErrorEvent event) {
        L.e("GWHttpErrorEvent   Login");
        // The event carries the raw response body, which is parsed again here as an HttpResponse.
        String content = event.msg;
        try {
            HttpResponse response = RestUtil.parseAs(HttpResponse.class, content);
            if (response != null && StringUtils.isNotBlank(response.msg)) {
                String msg = response.msg;
                if (StringUtils.isNotBlank(msg)) {
                    // Messages ending in "is blank!" are logged but not shown to the user.
                    if (!msg.endsWith("is blank!")) {
                        L.e("Login");
                        toast(msg);
                    }
                }
            }
            // The log is uploaded whether or not a toast was shown; if parsing throws an
            // IOException, the upload is skipped.
            AsyncTaskExecutor.executeAsyncTask(new UploadExceptionLogTask("GWHttpErrorEvent=" + content));
        } catch (IOException e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
    }

}
