/*
 * A settings screen fragment that inflates its layout, binds annotated views, then fills in the
 * title, version text, a push-notice toggle backed by app preferences, and the visibility of the
 * quit-application and bind rows. Each click handler records an analytics point and then either
 * opens a menu page through the shared MenuManager, opens a routed page with a Bundle of flags, or
 * posts events on the event bus. Logout posts events, clears stored login state and leaves for the
 * login page.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.domain.event.menu.MenuToggleEvent;
import com.jd.o2o.lp.domain.event.user.UpdateMyTaskNumEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.task.CheckGWVersionTask;

import java.lang.reflect.Method;

public class MySettingFragment extends BaseFragment {

	@InjectView
	private TextView mVersion;
	@InjectView
	RelativeLayout apply_out;
	@InjectView
	RelativeLayout bind;
	@InjectView
	ToggleButton togglePush;
	@InjectView
	TextView title;

	private MenuManager menuManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mysetting, container, false);
		// Injection has to run before initViews, which dereferences the injected fields and would
		// fail on nulls otherwise.
		Injector.injectInto(this, v);
		initViews();
		menuManager = MenuManager.getInstantce();
		// The bind row is hidden every time the view is created, regardless of any state.
		bind.setVisibility(View.GONE);
		return v;
	}

	private void initViews() {
		title.setVisibility(View.VISIBLE);
		title.setText("我的设置");
		mVersion.setText(String.format(getString(R.string.version),
				app.clientVersion));
		//初始化推送提醒按钮中状态
		togglePush.setChecked(appPrefs.isNeedPush());
		// The listener is attached only after the initial setChecked, so restoring the saved state
		// neither rewrites the preference nor shows a toast.
		togglePush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			//点击事件监听
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				appPrefs.setNeedPush(isChecked);
				
				if (isChecked) {
					toast("推送信息提示已开启");
				} else {
					toast("推送信息提示已关闭");
				}
				
				dataPoint4ClickEvent(this, null, null, "MsgSwitch");
				
			}
		});
		
		// 根据申请退出标志控制申请退出入口是否显示
		if(Constant.getApplyQuitFlag()==0){
			// A flag of 0 hides the entry and 1 shows it; any other value leaves the visibility
			// set by the layout.
			apply_out.setVisibility(View.GONE);
		}else if(Constant.getApplyQuitFlag()==1){
			apply_out.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(id = R.id.bt_left)
	void clickLeft() {
		eventBus.post(new DisplayMenuEvent(MenuManager.MenuType.MINE));
	}
	
	@OnClick(id = R.id.set_pw)
	void setPassWord() {
		dataPoint4ClickEvent(this, null, null, "ChangePwd");
		menuManager.show(MenuManager.MenuType.MODIFY_PWD);
	}
	
	@OnClick(id = R.id.my_info)
	void setMyInfo() {
		dataPoint4ClickEvent(this, null, null, "MyInfo");
		Bundle datas = new Bundle();
		// Both flags are false, so the info page is opened as coming from settings rather than
		// from a lesson or registration.
		datas.putBoolean("isFromLesson", false);
		datas.putBoolean("isFromRegist", false);
		router.open("lp/person_info", mContext, datas);
	}

	
	/**
	 * 保险说明
	 * 
	 */
	@OnClick(id = R.id.insurance)
	void insuranceExplain() {
		dataPoint4ClickEvent(this, null, null, "InsDetail");
		Bundle bundle = new Bundle();
		// The insurance page is requested with GET, not POST, and the new-user flag is off.
		bundle.putBoolean("h5post", false);
		bundle.putBoolean("h5get", true);
		bundle.putString("h5url", APIConstant.H5_INSURANCE_EXPLAIN);
		bundle.putString("title", getString(R.string.insurance_explain_title));
		bundle.putBoolean("isFirstRegUser", false);
		router.open("lp/h5_reorcharge", mContext, bundle);
	}

	/**
	 * The annotation names pointClickData as this click's after-handler, so its analytics event
	 * comes from that lookup instead of an inline call.
	 */
	@OnClick(id = R.id.apply_out, after = "pointClickData")
	void applyOut() {
		menuManager.show(MenuManager.MenuType.APPLY_OUT);
	}

	@OnClick(id=R.id.service_call)
	void serviceCall(){
		menuManager.show(MenuManager.MenuType.CALL_SERVICE);
	}
	
	@OnClick(id = R.id.bt_logout)
	void logout() {
		dataPoint4ClickEvent(this, null, null, "Logoff");
		eventBus.post(new MenuToggleEvent(2));
		
		UpdateMyTaskNumEvent event = new UpdateMyTaskNumEvent() ;
		// Subscribers are told the task count is now zero.
		event.num = 0 ;
		eventBus.post(event) ;
		
		// The logout status is stored, and the user, cookie and token cleared, before leaving for the login page.
		AppPrefs.get(mContext).setLogoutStatus(0) ;
		User.currentUser().logoutWithToken();
		AppPrefs.get(mContext).setUserToken("");
		
		logoutToLoginPage();
		
	}
	
	/**
	 * The two arrays are matched by index, so clicking my_info maps to "myInfoSetting"; they must
	 * keep the same length and order.
	 */
	public void pointClickData(Method method, View view) {
		int[] ids = {R.id.set_pw,R.id.my_info,R.id.service_call,R.id.apply_out};
		String[] eventIdDefs = {"resetPwdSetting","myInfoSetting","serviceCallSetting","applyOutSetting"};
		String eventId = DataPointManager.getEventIdByViewId(view, ids, eventIdDefs);
		dataPoint4ClickEvent(this, view, method, eventId);
	}
	
	/**
	 * 检查更新
	 */
	@OnClick(id = R.id.update)
	void update() {
		// The version check is handed to AsyncTaskExecutor rather than run directly inside the
		// click.
		AsyncTaskExecutor.executeAsyncTask(new CheckGWVersionTask(mContext,true));
	}
}
