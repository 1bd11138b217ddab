/*
 * Lets the current courier bind another person's invite code, showing either the input form or a
 * "bound" tip. initView picks between them from the user's stored other invite code. Confirming
 * non-blank input runs UpdateInvitecodeInfoTask, which posts the courier id and the code. On
 * success it stores the code on the current user, switches to the bound tip, hides the keyboard
 * and posts a MenuToggleEvent. On failure it shows the server's message, or a default string when
 * there is none.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.menu.MenuToggleEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

@Deprecated
public class MyInviteFragment extends BaseFragment {

    @InjectView
    TextView title;
    @InjectView
    TextView bindTipTxt;
    @InjectView
    TextView bindTxt;
    @InjectView
    EditText inviteCodeTxt;
    @InjectView
    LinearLayout commitInviteLayout;

    private UpdateInvitecodeInfoTask upateInvitecodeTask;
    /**
     * Filled by the response handler; onExecute treats null as failure, and onPostExecute uses it
     * to choose between success and a message.
     */
    HttpResponse inviteCodeRespone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myinvitecode, container, false);
        Injector.injectInto(this, v);
        initView();
        return v;
    }

    @OnClick(id = R.id.t_title_menu)
    void clickMenuIcon() {
        // Hides the keyboard first so it doesn't stay open over the menu.
        SAFUtils.hideSoftInputFromWindow(mContext, inviteCodeTxt);
        MenuManager.getInstantce().show(MenuManager.MenuType.SETTING);
    }

    public void pointClickView(Method method, View view) {
        dataPoint4ClickEvent(MyInviteFragment.this, view, method, "InviteBind");
    }

    @OnClick(after = "pointClickView", id = R.id.fix_invitecode_btn)
    void clickSure() {
        clickEnsure();
    }

    private void clickEnsure() {

        // Blank input only shows a prompt and sends no request.
        if (StringUtils.isNotBlank(inviteCodeTxt.getText())) {
            upateInvitecodeTask = new UpdateInvitecodeInfoTask();
            AsyncTaskExecutor.executeAsyncTask(upateInvitecodeTask);
        } else {
            toast("请输入邀请码!");
        }

    }

    private void initView() {
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.bind_invite_code);
        // A user who already has another person's invite code gets the bound tip and no input
        // form.
        if (StringUtils.isNotBlank(User.currentUser().getOtherInviteCode())) {
            commitInviteLayout.setVisibility(View.GONE);
            bindTipTxt.setVisibility(View.VISIBLE);
        } else {
            commitInviteLayout.setVisibility(View.VISIBLE);
            bindTipTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 更新邀请码
     */
    class UpdateInvitecodeInfoTask extends BaseAsyncTask<String, String[], Integer> {

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                // The code is read from the field when the task runs, not when the button was
                // tapped.
                postBody.put("inviteCode", inviteCodeTxt.getText().toString());

                // This request sends API version "1.0", where the income requests send "1.1".
                String urlString = AppUtils.getUrlBuilder(
                        new UrlBuilder(APIConstant.ADD_INVITECODE_URL), postBody, "1.0")
                        .buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            inviteCodeRespone = RestUtil.parseAs(HttpResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(cn.zenrorio.saf.http.rest.RestException arg0) {
                    }
                });

                // A failed request or an unparsable body leaves the field null and ends as -2.
                if (inviteCodeRespone == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                // Any other exception also returns -2, without a stack trace.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, inviteCodeRespone)) {
                // Stores the entered code on the current user, so initView shows the bound tip the
                // next time this screen is built.
                User.currentUser().setOtherInviteCode(inviteCodeTxt.getText().toString());
                commitInviteLayout.setVisibility(View.GONE);
                bindTipTxt.setVisibility(View.VISIBLE);
                SAFUtils.hideSoftInputFromWindow(mContext, inviteCodeTxt);
                // Tells event-bus subscribers with a MenuToggleEvent carrying 1.
                eventBus.post(new MenuToggleEvent(1));
            } else {
                // A non-blank server message is shown as is; otherwise the default failure string
                // is used.
                if (inviteCodeRespone != null
                        && StringUtils.isNotBlank(inviteCodeRespone.msg)) {
                    toast(inviteCodeRespone.msg);
                } else {
                    toast(R.string.update_invitecode_failed);
                }
            }
        }
    }
}
