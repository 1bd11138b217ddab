/*
 * Logs a delivery man in. onExecute encrypts the user name and password with an RSA public key,
 * adds the push token and the cached GPS position when present, posts them to the login endpoint
 * and keeps the parsed reply in loginResponse. On success, onPostExecute makes the returned user
 * current, saves the name, token and logout status in preferences, and starts a grab-limit fetch.
 * It also posts account and bind update events plus either a card-info or a login event, depending
 * on type, and can remember the account. On failure it posts a failed card-info event when type is
 * 1 and toasts the server message.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.LoginResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GetCardInfoEvent;
import com.jd.o2o.lp.domain.event.LoginEvent;
import com.jd.o2o.lp.domain.event.UpdateBindEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountStatusEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.utils.RSAUtil;
import com.jd.o2o.lp.utils.ToastUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginTask extends BaseAsyncTask<String,String[],Integer>{
	private String userName;
	private String userPwd;
	private Activity mContext;
	/**
	 * When true, a successful login adds or updates this account in the remembered user list.
	 */
	private boolean isChecked;
	private EventBus eventBus;
	private List<User> userList;

	/**
	 * A value of 1 routes both outcomes to a GetCardInfoEvent marked as coming from registration;
	 * any other value posts a plain LoginEvent on success and nothing on failure.
	 */
	private int type;
	private LoginResponse loginResponse;
	protected AppPrefs appPrefs;
	private LPApp app;
	/**
	 * The three constructors set the same fields and differ only in what they pass to the
	 * superclass: a Dialog, a View, or nothing.
	 */
	public LoginTask(Activity context,Dialog dialog,String userName,String userPwd,boolean isChecked,EventBus eventBus,int type){
		super(dialog);
		this.userName = userName;
		this.userPwd = userPwd;
		this.eventBus = eventBus;
		this.mContext = context;
		this.isChecked = isChecked;
		this.type = type;
		app = LPApp.getInstance();
		appPrefs  = AppPrefs.get(context);
	}

	public LoginTask(Activity context,View view,String userName,String userPwd,boolean isChecked,EventBus eventBus,int type){
		super(view);
		this.userName = userName;
		this.userPwd = userPwd;
		this.eventBus = eventBus;
		this.mContext = context;
		this.isChecked = isChecked;
		this.type = type;
		app = LPApp.getInstance();
		appPrefs  = AppPrefs.get(context);
	}
	public LoginTask(Activity context,String userName,String userPwd,boolean isChecked,EventBus eventBus,int type){
		this.userName = userName;
		this.userPwd = userPwd;
		this.eventBus = eventBus;
		this.mContext = context;
		this.isChecked = isChecked;
		this.type = type;
		app = LPApp.getInstance();
		appPrefs  = AppPrefs.get(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Integer onExecute(String... params) {
		try {
			// The key cached in the session by RsaPublicKeyTask is preferred; a blank or missing
			// one falls back to the copy persisted in preferences.
			String pubKey = (String) LPApp.getInstance().session.get("rsa_public_key");
			if(StringUtils.isBlank(pubKey)){
				pubKey = AppPrefs.get(mContext).getRsaPublicKye();
			}
			JSONObject postBody = new JSONObject();
			postBody.put("userName", RSAUtil.encryptByPublicKey(userName, pubKey) );
			postBody.put("password", RSAUtil.encryptByPublicKey(userPwd,pubKey));

			String token = XGPushConfig.getToken(mContext);
			L.d("LoginTask","token[" + token+ "]");
			// pushId is sent only for a non-blank token, and the same token is cached in the
			// session under "token".
			if(StringUtils.isNotBlank(token)){
				app.session.put("token",token);
				postBody.put("pushId",token);
			}
			// Coordinates are added only when a location is cached in the session; otherwise the
			// request carries no position.
			if(app.session.get("gps_cur_location") != null){
				BDLocation location =(BDLocation)LPApp.getInstance().session.get("gps_cur_location");
				if(location != null){
					postBody.put("longitude", location.getLongitude());
					postBody.put("latitude", location.getLatitude());
				}
			}

			LPHttpClient.request(APIConstant.LOGIN_URL, postBody, eventBus, false,"1.0", new LPHttpClient.ResponseHandle() {
				@Override
				public void onSuccess(String content, Map<String, List<String>> header) {
					try {
						L.e(content);
						loginResponse = RestUtil.parseAs(LoginResponse.class, content);
						// Reached only when parsing succeeded, since a parse exception jumps
						// straight to the catch.
						LPHttpClient.getResponseCookie(header);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFail(RestException exception) {

				}
			});
			// A still-null reply is turned into an IOException so that it ends in the -2 result
			// like any other failure.
			if(loginResponse == null){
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
		if (isOk(result,loginResponse) && loginResponse.result!=null) {
			// The password the user typed is put on the returned user before it becomes current,
			// and this same object may be added to the remembered list below.
			loginResponse.result.password=userPwd;
			User.currentUser().login(loginResponse.result);
			User.currentUser().setLogined(true);
			AppPrefs.get(mContext).setCurrentUserName(userName);
			// The user token saved here is the cookie value already held in preferences.
			AppPrefs.get(mContext).setUserToken(AppPrefs.get(mContext).getCookie());
			AppPrefs.get(mContext).setLogoutStatus(1);
			AsyncTaskExecutor.executeAsyncTask(new GetGrabLimitTask());

			eventBus.post(new UpdateAccountStatusEvent());
			eventBus.post(new UpdateBindEvent());
			if(type == 1){
				GetCardInfoEvent getCardInfoEvent=new GetCardInfoEvent();
				getCardInfoEvent.isFromRegist=true;
				//标志登录只有登录成功才进行此操作
				getCardInfoEvent.isLoginSuccess=true;
				eventBus.post(getCardInfoEvent);
			}else {
				LoginEvent event=new LoginEvent();
				eventBus.post(event);
			}
			if (isChecked) {
				User user = loginResponse.result;
				//记住用户名
				AppPrefs userPrefs = AppPrefs.get(mContext);
				userList = userPrefs.getUserList();
				// A missing or empty list starts a new one with this user; otherwise each entry
				// with the same deliveryManName gets the new password, and the user is appended
				// only when none matched. For example, with saved [a, b], a login as b updates b
				// and keeps two entries, while a login as c grows the list to three.
				if (userList == null || userList.size() == 0) {
					userList = new ArrayList<User>();
					userList.add(user);
				} else {
					int count = 0;
					for (User u : userList) {
						if (user.deliveryManName.equals(u.deliveryManName)) {
							u.password = user.password;
							count++;
						}
					}
					if (count == 0) {
						userList.add(user);
					}
				}
				userPrefs.setUserList(userList);
			}
			// Config info is copied from preferences only when the session has none, so an
			// existing session value is kept.
			if(app.session.get("cfgInfo") == null){
				app.session.put("cfgInfo",appPrefs.getCFGInfo());
			}
		}else{
			// With type 1, the failure is still reported through GetCardInfoEvent, with
			// isLoginSuccess false, so its subscribers hear about both outcomes.
			if(type == 1) {
				GetCardInfoEvent getCardInfoEvent1 = new GetCardInfoEvent();
				getCardInfoEvent1.isFromRegist = true;
				getCardInfoEvent1.isLoginSuccess = false;
				eventBus.post(getCardInfoEvent1);
			}
			// A null reply from a request or parse failure shows no toast; a reply with a blank
			// msg shows the generic login error text.
			if(loginResponse != null){
				if(loginResponse != null && StringUtils.isNotBlank(loginResponse.msg)){
					ToastUtils.showShort(mContext,loginResponse.msg);
				}else{
					ToastUtils.showShort(mContext,"用户登陆异常");
				}
			}
		}
	}
}
