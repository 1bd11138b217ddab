/*
 * Builds the left-hand menu screen. It fills in the user's name, work status, binding state and
 * app version, then creates the ordered menu list and hands it to a MenuAdapter. Flipping the work
 * toggle starts DoActionTask, which posts the opposite status to the server. When the task
 * finishes it updates the user, posts UpdateStatusEvent and resyncs the toggle through
 * updateStatus. Clicking the version text repeatedly turns on build mode, and
 * UpdateAccountStatusEvent refreshes the binding display.
 */
package com.jd.o2o.lp.fragment;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.MenuAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.MenuItem;
import com.jd.o2o.lp.domain.UpdateStatusResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.user.UpdateAccountStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateStatusEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.menu.MenuManager.MenuType;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 左侧菜单fragment
 *
 */
public class LeftMenuFragment extends BaseFragment {

    @InjectView
    ListView listView;
    List<MenuItem> data;
    MenuAdapter adapter;

    @InjectView
    ImageView icon;

    @InjectView
    TextView name;

    @InjectView
    TextView status;

    @InjectView
    ToggleButton toggleWork;

    @InjectView
    ImageView iconUp;

    @InjectView
    ImageView iconDown;

    @InjectView
    TextView nameTip;

    @InjectView
    TextView version;

    /**
     * Holds the most recently started status task.
     */
    private DoActionTask doActionTask;
    private MenuManager menuManager;
    /**
     * Written by the request callback and read in onPostExecute; each request resets it to null
     * first, so a stale reply is never reused.
     */
    private UpdateStatusResponse updateStatusResponse;
    // 用于点击版本号5次的计数
    private int clickNum = 0;

    /**
     * Views must be injected before initViews and initData run, since both write to the injected
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_left_menu, container, false);
        Injector.injectInto(this, v);
        initViews();
        initData();
        return v;
    }

    //用于点击版本号5次进入某些功能,调试用
    @OnClick(id=R.id.left_version)
    void clickVersion() {
        // Trace with build mode off: clicks 1 to 5 only raise clickNum from 0 to 5. Click 6 sees
        // 5, shows the toast and turns build mode on. Click 7 takes this branch, switches logging
        // to debug and opens the logcat route.
        if(appPrefs.getBuildMode()){
            L.logLevel = L.LogLevel.DEBUG;
            router.open("lp/logcat");
        }else {
            if(!appPrefs.getBuildMode() && clickNum >= 5){
                toast("再点一次进入工程模式");
                appPrefs.setBuildMode(true);
            }
            clickNum++;
        }
    }

    private void initViews() {
        name.setText(User.currentUser().deliveryManName);
        // The toggle is synced here, before its listener is attached, so the initial setChecked
        // does not start a status request.
        updateStatus();
        uodateBindStatus();

        toggleWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Syncs from updateStatus arrive with the toggle already equal to the user's
                // status, so they return without sending a request. Only a real change by the user
                // starts DoActionTask with a loading dialog.
                if (isChecked == User.currentUser().isWorkingStatus()) {
                    return;
                }
                // 更新在岗状态
                doActionTask = new DoActionTask(showLoading());
                AsyncTaskExecutor.executeAsyncTask(doActionTask);
            }
        });

        // Fills the version string resource's format with the app's client version.
        version.setText(String.format(getString(R.string.version), app.clientVersion));
    }

    //跳转到工作卡片
    @OnClick(id=R.id.iv_icon)
    void clickIcon(){
        router.open("lp/work_card");
    }

    //跳转邀请绑定
    @OnClick(id=R.id.left_no_binded_tip,after = "pointClickView")
    void clickNameTip() {
        // Sets the flags for the h5 route: post on, get off, empty url, not a first-registration
        // user. The after attribute names pointClickView, which records a menuAccountTip click.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("h5post",true);
        bundle.putBoolean("h5get",false);
        bundle.putString("h5url","");
        bundle.putBoolean("isFirstRegUser",false);

        router.open("lp/h5_reorcharge",mContext,bundle);

    }
    public void pointClickView(Method method, View view) {
        dataPoint4ClickEvent(this, view, method, "menuAccountTip");
    }

    /**
     * Item order sets the adapter row positions. With MY_ACTIVITY enabled the list has 8 entries
     * and setting is row 6; without it there are 7 entries and setting is row 5.
     */
    private void initData() {
        data = new ArrayList<>();

        MenuItem menu = new MenuItem();
        menu.iconResId = R.drawable.menu_icon_my_account;
        menu.title = "我的账户";
        menu.menuType = MenuType.MY_ACCOUNT;
        data.add(menu);

        MenuItem menu1 = new MenuItem();
        menu1.iconResId = R.drawable.menu_icon_my_income;
        menu1.title = "我的收成";
        menu1.menuType = MenuType.MY_INCOME;
        data.add(menu1);
        if (Constant.isNeedMyActivity()) {
            MenuItem menu2 = new MenuItem();
            menu2.iconResId = R.drawable.menu_icon_my_activity;
            menu2.title = "我的活动";
            menu2.menuType = MenuType.MY_ACTIVITY;
            data.add(menu2);
        }
        MenuItem menu2 = new MenuItem();
        menu2.iconResId = R.drawable.menu_icon_my_study;
        menu2.title = "我的学习";
        menu2.menuType = MenuType.MY_STUDY;
        data.add(menu2);

        MenuItem menu3 = new MenuItem();
        menu3.iconResId = R.drawable.menu_icon_message;
        menu3.title = "我的消息";
        menu3.menuType = MenuType.MESSAGE_CENTER;
        data.add(menu3);

        MenuItem menu4 = new MenuItem();
        menu4.iconResId = R.drawable.menu_icon_invitation;
        menu4.title = "邀请好友";
        menu4.menuType = MenuType.INVITE;
        data.add(menu4);

        MenuItem menu5 = new MenuItem();
        menu5.iconResId = R.drawable.menu_icon_setting;
        menu5.title = "我的设置";
        menu5.menuType = MenuType.SETTING;
        data.add(menu5);

        MenuItem menu6 = new MenuItem();
        menu6.iconResId = R.drawable.menu_icon_logoff;
        menu6.title = "退出账户";
        menu6.menuType = MenuType.LOGIN_OFF;
        data.add(menu6);
		// The manager is fetched before the adapter is built, because the adapter constructor
		// reads its menu count to size the row highlight array, which must cover every entry added
		// above.
		menuManager = MenuManager.getInstantce(getFragmentManager());

        adapter = new MenuAdapter(mContext, data, menuManager,eventBus);
        listView.setAdapter(adapter);
    }

    /**
     * Runs the work-status change off the UI thread; onExecute returns 0 on success and -2 on any
     * failure, and onPostExecute applies the result.
     */
    class DoActionTask extends
            BaseAsyncTask<String, String[], Integer> {

        public DoActionTask(Dialog showLoading) {
            super(showLoading);
        }

        @Override
        protected Integer onExecute(String... params) {

            try {
                updateStatusResponse = null;
                JSONObject postBody = new JSONObject();

                postBody.put("deliveryManId", User.currentUser().id);
                // Requests the code opposite to the current one: a working user sends 2 and anyone
                // else sends 1. onPostExecute stores the same code on success.
                if (User.currentUser().isWorkingStatus()) {
                    postBody.put("deliveryManStatus", 2);
                } else {
                    postBody.put("deliveryManStatus", 1);
                }

                // The URL is built from APIConstant.UPDATE_STATUS_URL, with the body and version
                // 1.0 passed to AppUtils. The Switch click is recorded with the body text before
                // the request goes out.
                String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.UPDATE_STATUS_URL),postBody,"1.0").buildUrl();
                dataPoint4ClickEvent(LeftMenuFragment.this, null, null, "Switch",postBody.toString());

                // onSuccess fills updateStatusResponse from the reply. A parse error only prints
                // its stack trace and onFail does nothing, so both leave the response null.
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headers) {
                        try {
                            updateStatusResponse = RestUtil.parseAs(UpdateStatusResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException ex) {

                    }
                });

                // This check sees a reply only if the handler has already run by the time post
                // returns. Otherwise the null response becomes an IOException and the task returns
                // -2.
                if (updateStatusResponse == null) {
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

            // The local status changes only when isOk accepts the result and the reply; the
            // UpdateStatusEvent then lets subscribers refresh.
            if (isOk(result, updateStatusResponse)) {
                if (User.currentUser().isWorkingStatus()) {
                    User.currentUser().setStatus(2);
                } else {
                    User.currentUser().setStatus(1);
                }
                // 触发更新事件
                eventBus.post(new UpdateStatusEvent());
            }

            // Runs on success and on failure alike. After a failed request it puts the toggle back
            // to the unchanged status, and the listener then sees a match and sends nothing.
            updateStatus();

            // Any non-blank server message is shown, whether the update succeeded or not.
            if (updateStatusResponse != null && StringUtils.isNotBlank(updateStatusResponse.msg)) {
                toast(updateStatusResponse.msg);
            }
        }
    }

    /**
     * Keeps the label, colour and toggle in step with the user's working status; callers rely on
     * it to undo a toggle the server did not accept.
     */
    private void updateStatus() {
        if (User.currentUser().isWorkingStatus()) {
            status.setText(R.string.in_the_work);
            status.setTextColor(getResources().getColor(R.color.work_status));
            toggleWork.setChecked(true);
        } else {
            status.setText(R.string.in_the_rest);
            status.setTextColor(getResources().getColor(R.color.rest_status));
            toggleWork.setChecked(false);
        }
    }

    /* 更新绑定状态 */
    void uodateBindStatus() {
        // The view updates are queued on mHandler rather than run inline; both initViews and the
        // event subscriber call this method.
        mHandler.post(new Runnable() {
            public void run() {
                // Bound users get the authenticated icons and no tip; unbound users see the
                // underlined tip, whose click opens the h5 route.
                if (User.currentUser().isBind) {
                    iconUp.setImageResource(R.drawable.authenticated_icon_up);
                    iconDown.setImageResource(R.drawable.authenticated_icon_down);
                    nameTip.setVisibility(View.GONE);
                } else {
                    iconUp.setImageResource(R.drawable.unauthenticated_icon_up);
                    iconDown.setImageResource(R.drawable.unauthenticated_icon_down);
                    nameTip.setVisibility(View.VISIBLE);
                    //画下划线
                    nameTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
                // With no picture URL the icon keeps its current image.
                if (StringUtils.isNotBlank(User.currentUser().picUrl))
                    app.imageLoader.displayImage(
                            User.currentUser().picUrl, icon);
            }
        });
    }

    /**
     * Refreshes only the binding display; the event's contents are not read.
     */
    @Subscribe
    public void onUpdateAccountStatusEvent(final UpdateAccountStatusEvent event){
        uodateBindStatus();
    }

}
