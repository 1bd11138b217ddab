/*
 * Lets the signed-in user change their password: a tap checks the three fields, then a background
 * task sends the old and new password with the current user's id through LPHttpClient and keeps
 * the parsed reply in a field that onPostExecute reads. On success the new password is saved on
 * the current user, the fields are cleared, the stored token and cookie are blanked and the app
 * goes back to the login page; otherwise a failure toast is shown. Focus and text listeners swap,
 * hide or restore the icon beside each field depending on focus and whether the field is empty.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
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
import com.jd.o2o.lp.domain.UpdatePasswordResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.prefs.AppPrefs;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class UpdateUserPwdFragment extends BaseFragment{
	/**
	 * The injected views are set by Injector.injectInto in onCreateView; initViews and the
	 * listeners dereference them, so they must only run after that call.
	 */
	@InjectView
	TextView title;
	@InjectView
	View topView;
	@InjectView
	EditText originalPwd;
	@InjectView
	EditText newPwd;
	@InjectView
	EditText newPwdAgain;
	
	@InjectView
	ImageView originalPwdIcon;
	@InjectView
	ImageView newPwdIcon;
	@InjectView
	ImageView newPwdAgainIcon;
	
	
	/**
	 * Replaced by a new task on every tap that passes validation.
	 */
	private ChangePasswordTask changePasswordTask;
	/**
	 * Written by the response callback inside onExecute and read by onPostExecute; it is not reset
	 * between attempts, and it stays null until a reply has been parsed.
	 */
	private UpdatePasswordResponse updatePasswordResponse;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_update_user_pwd, container, false);
		// Injection has to come before initViews, which uses the injected views.
		Injector.injectInto(this, v);
		initViews();
		return v;
	}

	@OnClick(id = R.id.topLeftBtn)
	void clickLeft() {
        // Hides the keyboard for all three fields before switching to the settings menu.
        SAFUtils.hideSoftInputFromWindow(mContext, originalPwd, newPwd, newPwdAgain);
		MenuManager.getInstantce().show(MenuManager.MenuType.SETTING);
	}
	
	/**
	 * The after value names pointClickView by string, so renaming that method means changing this
	 * value too.
	 */
	@OnClick(id = R.id.updatePwd, after = "pointClickView")
	void clickUpdatePwd(){
		String originalPwdStr = originalPwd.getText().toString();
		String newPwdStr = newPwd.getText().toString();
		String newPwdAgainStr = newPwdAgain.getText().toString();
		
		// Checks run in order and only the first failing one shows a toast; for a new password
		// "abc" with a blank confirmation, the length message is shown because length is checked
		// before the confirmation.
		if(StringUtils.isBlank(originalPwdStr)) {
            toast(R.string.please_enter_the_original_password);
		}else if(StringUtils.isBlank(newPwdStr)) {
            toast(R.string.please_set_a_new_password);
		}else if( newPwdStr.length()<6 || newPwdStr.length()>32){
            toast(R.string.please_enter_the_password_inside_length);
		}else if(originalPwdStr.equals(newPwdStr)) {
            toast(R.string.please_enter_the_different_new_password);
		}else if(StringUtils.isBlank(newPwdAgainStr)) {
            toast(R.string.please_enter_the_new_password_again);
		}else if(!newPwdStr.equals(newPwdAgainStr)) {
            toast(R.string.please_enter_the_same_new_password);
		}else{
			changePasswordTask = new ChangePasswordTask();
			AsyncTaskExecutor.executeAsyncTask(changePasswordTask);
		}
	}
	
	/**
	 * Records the click with the label "ChangePwd".
	 */
	public void pointClickView(Method method,View v){
		dataPoint4ClickEvent(this, v, method, "ChangePwd");
	}
	
	private void initViews() {
		title.setVisibility(View.VISIBLE);
		title.setText("修改密码");
		// One listener class serves all three fields and tells them apart by view id.
		originalPwd.setOnFocusChangeListener(new PwdFocusChangedListener());
		newPwd.setOnFocusChangeListener(new PwdFocusChangedListener());
		newPwdAgain.setOnFocusChangeListener(new PwdFocusChangedListener());

		// Any edit hides the field's icon; PwdFocusChangedListener shows it again only when the
		// field loses focus while empty.
		originalPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				originalPwdIcon.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		newPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newPwdIcon.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		newPwdAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newPwdAgainIcon.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * Returns 0 once a reply object is set, and -2 when any exception is thrown or no reply was
	 * parsed; onPostExecute then decides success.
	 */
	class ChangePasswordTask extends BaseAsyncTask<String, String[], Integer>{

		@Override
		protected Integer onExecute(String... params) {
			try {
				
				JSONObject postBody = new JSONObject();
				// The field texts are read when the task runs, not when the button was tapped.
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("oldPassword", originalPwd.getText().toString());
				postBody.put("newPassword", newPwd.getText().toString());

				// Passes this fragment's event bus, true for the city-id flag and API version
				// "1.0"; onFail is empty, so a transport failure only shows up as a missing reply.
				LPHttpClient.request(APIConstant.CHANGE_PASSWORD, postBody, UpdateUserPwdFragment.this.eventBus, true, "1.0", new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							// If parsing throws, the field keeps its earlier value.
							updatePasswordResponse = RestUtil.parseAs(UpdatePasswordResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(RestException exception) {

					}
				});

				// Turns a missing reply into an IOException so the catch below returns -2.
				if (updatePasswordResponse == null) throw new IOException();

			}catch (IOException e) {
				e.printStackTrace();
				return -2;
			}catch (Exception e) {
				return -2;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Success needs both isOk on the code and reply and a non-null result inside the
			// reply.
			if (isOk(result, updatePasswordResponse) && updatePasswordResponse.result!=null) {
				User.currentUser().setPassword(newPwd.getText().toString());
                UpdateUserPwdFragment.this.toast(R.string.update_password_success);
                SAFUtils.hideSoftInputFromWindow(UpdateUserPwdFragment.this.mContext, originalPwd, newPwd, newPwdAgain);
                restPwdText();
				//退出
                AppPrefs.get(getActivity()).setUserToken("");
                AppPrefs.get(getActivity()).setCookie("");
				logoutToLoginPage();
			}else {
				UpdateUserPwdFragment.this.toast(R.string.update_password_fail);
			}
		}
		

	}
	
	/**
	 * On focus, shows the "_h" image for the field; on focus loss, restores the plain image only
	 * when the field is empty.
	 */
	private class PwdFocusChangedListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			if (hasFocus) {
				switch (id) {
				case R.id.originalPwd:
					originalPwdIcon.setImageResource(R.mipmap.update_pwd_old_pwd_h);
					break;
				case R.id.newPwd:
					newPwdIcon.setImageResource(R.mipmap.update_pwd_new_pwd_h);
					break;
				case R.id.newPwdAgain:
					newPwdAgainIcon.setImageResource(R.mipmap.update_pwd_re_new_pwd_h);
					break;

				default:
					break;
				}
			} else {

				switch (id) {
				case R.id.originalPwd:
					// The first condition can never be true, since toString on the text does not
					// return null; only the empty-string test decides.
					if (originalPwd.getText().toString() == null || originalPwd.getText().toString().equals("")) {
						originalPwdIcon.setVisibility(View.VISIBLE);
						originalPwdIcon.setImageResource(R.mipmap.update_pwd_old_pwd);
					}
					break;
				case R.id.newPwd:
					if (newPwd.getText().toString() == null || newPwd.getText().toString().equals("")) {
						newPwdIcon.setVisibility(View.VISIBLE);
						newPwdIcon.setImageResource(R.mipmap.update_pwd_new_pwd);
					}
					break;
				case R.id.newPwdAgain:
					if (newPwdAgain.getText().toString() == null || newPwdAgain.getText().toString().equals("")) {
						newPwdAgainIcon.setVisibility(View.VISIBLE);
						newPwdAgainIcon.setImageResource(R.mipmap.update_pwd_re_new_pwd);
					}
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Clearing the fields fires their text watchers, which hide all three icons.
	 */
	private void restPwdText() {
		originalPwd.setText("");
		newPwd.setText("");
		newPwdAgain.setText("");
	}

}
