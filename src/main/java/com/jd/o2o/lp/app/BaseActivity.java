/*
 * Base screen for the app's activities, built on SAFActivity. onCreate must run first: it
 * registers a connectivity receiver that toasts when the network is down, caches shared
 * singletons, and registers the activity on the event bus. onDestroy undoes both registrations.
 * onResume and onStop record page and background data points. GetCFGInfoTask fetches configuration
 * into the shared cfgInfoResponse field; on success it is stored in the session and prefs, and it
 * can lead to an UpdateAppEvent through checkUpdate. The RotateLoading spinner in mDialog is
 * shared by showLoading, dismissDialog and onDestroy, each of which stops it before dropping the
 * reference.
 */
package com.jd.o2o.lp.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.zenrorio.saf.app.SAFActivity;
import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.datapoint.ClickViewPoint;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.datapoint.OpenOrFinishPVPoint;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GWLogoutEvent;
import com.jd.o2o.lp.domain.event.UpdateAppEvent;
import com.jd.o2o.lp.exception.GlobalExceptionHandler;
import com.jd.o2o.lp.location.LocationManager;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.task.RecordActionTask;
import com.jd.o2o.lp.task.UploadExceptionLogTask;
import com.jd.o2o.lp.ui.dialog.CommonDialog;
import com.jd.o2o.lp.ui.dialog.Loading;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.EventBusManager;
import com.jd.o2o.lp.utils.ToastUtils;
import com.victor.loading.rotate.RotateLoading;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class BaseActivity extends SAFActivity {
	public LocationManager locationManager;
	protected Activity mContext;
	protected LPApp app;
	protected Handler mHandler = new SafeHandler(this);
	protected Router router;
	protected View mDialog;
	protected Dialog loading;
	protected Bundle mBundle;
	protected EventBus eventBus;
	protected AppPrefs appPrefs;
	/**
	 * Written by GetCFGInfoTask's response handler and read in its onPostExecute; stays null until
	 * a response parses.
	 */
	protected CfgInfoResponse cfgInfoResponse = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created and registered here, unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		mNetworkStateReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Fires on every connectivity change but only toasts when the check reports no
				// network.
				if (!SAFUtils.checkNetworkStatus(context)) {
					toast(R.string.network_error);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mNetworkStateReceiver, intentFilter);

		this.mContext = this;
		this.app = LPApp.getInstance();
		this.locationManager = LocationManager.getInstance();
		// Null when the launching intent had no extras; it is still passed to the open data point.
		this.mBundle = getIntent().getExtras();

		this.router = Router.getInstance();
		this.appPrefs = AppPrefs.get(mContext);
		this.eventBus = EventBusManager.getInstance();
		// Registration must pair with the unregister in onDestroy or the bus keeps a reference to
		// a destroyed activity.
		eventBus.register(this);

		L.init(this);

		// The crash handler is installed unless the isTest resource, read as a string, equals
		// "true".
		if (!getString(R.bool.isTest).equals("true")) {
			GlobalExceptionHandler.register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		dataPoint4OpenActivityOrFragment(mContext, mBundle);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the layout is inflated so that view lookups can find the new views.
		Injector.injectInto(this);
	}

	protected class GetCFGInfoTask extends
			BaseAsyncTask<String, String[], Integer> {

		/**
		 * When true, a successful fetch goes on to the version check and a failed fetch ends the
		 * process.
		 */
		boolean isForceUpdate;

		public GetCFGInfoTask() {
		}

		public GetCFGInfoTask(boolean isForceUpdate) {
			this.isForceUpdate = isForceUpdate;
		}

		@Override
		protected Integer onExecute(String... p) {
			try {
				UrlBuilder builder = new UrlBuilder(
						APIConstant.CFG_INFO_URL);
				builder = AppUtils.getUrlBuilder(builder);

				builder.parameter("apiVersion", "1.0");
				String url = builder.buildUrl();

				HttpResponseHandler handler = new HttpResponseHandler() {

					@Override
					public void onSuccess(String content,
							Map<String, List<String>> header) {
						try {
							L.d(content);
							cfgInfoResponse = RestUtil.parseAs(
									CfgInfoResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException ex) {
					}
				};
				// The null check below only passes if the handler has assigned cfgInfoResponse by
				// the time get returns; onFail leaves it untouched.
				RestClient.get(url, handler);

				if (cfgInfoResponse == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				// Both a missing response and any other exception map to -2; success returns 0.
				return -2;
			} catch (Exception e) {
				return -2;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// isOk judges the code together with the parsed response; only then are the cached
			// config entries cleared and the new response stored in both session and prefs.
			if (isOk(result, cfgInfoResponse)) {
				Constant.clearCfgInfoData();
				app.session.put("cfgInfo", cfgInfoResponse);

				appPrefs.setCFGInfo(cfgInfoResponse);

				if (isForceUpdate) {
					checkUpdate(cfgInfoResponse.result.updateInfo);
				}
			} else {
				if (isForceUpdate) {
					// With a forced update pending, a failed config fetch ends the whole process
					// rather than letting the app run on.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}
	}

	protected View showLoading() {
		// Stops any spinner that is still running first, so at most one is tracked.
		if (mDialog != null && mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).stop();
			mDialog = null;
		}

		try {
			// Returns null when the current layout has no view with this id; a view of another
			// type fails the cast and is only logged.
			mDialog = (RotateLoading) findViewById(R.id.rotateloading);
			if (mDialog != null && mDialog instanceof RotateLoading) {
				((RotateLoading) mDialog).start();
			}
		} catch (Exception e) {
			L.e("showLoading is error", e);
		}
		return mDialog;
	}

	protected Dialog loading() {
		// The previous dialog is dismissed before it is replaced, so no orphaned Loading stays on
		// screen.
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
		loading = new Loading(mContext);
		loading.show();
		return loading;
	}

	/**
	 * 判断应用是否在前台
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as being in the background.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only a process named exactly as the package at IMPORTANCE_FOREGROUND counts.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The background task is started only when no foreground process remains, so moving
		// between the app's own screens does not trigger it.
		if (!isAppOnForeground()) {
			L.i("++++++++进入后台++++++++++");
			AsyncTaskExecutor.executeAsyncTask(new RecordActionTask(3));
		}
	}

	@Override
	protected void onDestroy() {
		// Both registrations made in onCreate are released before super.onDestroy.
		unregisterReceiver(mNetworkStateReceiver);
		eventBus.unregister(this);

		if (mDialog != null && mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).stop();
			mDialog = null;
		}
		clearImageLoaderMemory();
		super.onDestroy();
	}

	private void clearImageLoaderMemory() {
		app.imageLoader.getMemoryCache().clear();
	}

	/**
	 * 
	 * 检查升级
	 * 
	 */
	public void checkUpdate(CfgInfoResponse.UpdateInfo updateInfo) {
		String appversion = updateInfo.appVersion;
		String clientVersion = app.clientVersion;

		// Any difference in the version strings counts, not only a newer one: client "1.2.0" and
		// server "1.1.9" with isUpdated true still posts the event.
		if (!(clientVersion.equals(appversion)) && (updateInfo.isUpdated)) {
			// 触发事件
			doUpdateEvent(updateInfo.apkURL);
		}
	}

	/**
	 * 
	 * 触发事件消息
	 * 
	 * @param url
	 */
	public void doUpdateEvent(String url) {
		UpdateAppEvent event = new UpdateAppEvent();
		event.url = url;
		eventBus.post(event);
	}

	/**
	 * 退出异常
	 * 
	 * @param event
	 * @param activity
	 */
	protected void onGWLogoutEvent(final GWLogoutEvent event, Activity activity) {
		// A null event is ignored. Otherwise the dialog is posted to the given activity's UI
		// thread, and the log upload below starts at once without waiting for the button.
		if (event != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonDialog
							.create(mContext, "提示", event.msg)
							.setPositiveButton("知道了", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Logging out, routing to login and then killing the process
									// run in that order on the single button press.
									User.currentUser().logout();
									Router.getInstance().open("lp/login");
									android.os.Process.killProcess(android.os.Process
											.myPid());
								}
							}).show();
				}
			});

			// 上传错误日志
			AsyncTaskExecutor.executeAsyncTask(new UploadExceptionLogTask(
					"GWLogoutEvent=" + event.content));
		}
	}

	@Override
	public void toast(int text) {
		ToastUtils.showShort(this, text);
	}

	@Override
	public void toast(String text) {
		ToastUtils.showShort(this, text);
	}

	protected void dataPoint4ClickEvent(Object activityOrFragment,
			View clickView, Method method, String eventId, Object... params) {
		ClickViewPoint point = ClickViewPoint.newInstance(activityOrFragment,
				clickView, method, eventId, params);

		DataPointManager.clickView(point);

		L.d("dataPoint4ClickEvent.point[" + SAFUtils.printObject(point) + "]");
	}

	protected void dataPoint4OpenActivityOrFragment(Object activityOrFragment,
			Object... params) {
		OpenOrFinishPVPoint point = OpenOrFinishPVPoint.newInstance(
				activityOrFragment, params);

		DataPointManager.openActivityOrFragment(point);
	}

	protected void dismissDialog() {
		if (mDialog != null && mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).stop();
			mDialog = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		app.imageLoader.getMemoryCache().clear();
		app.imageLoader.getDiscCache().clear();
	}

	@Override
	public void onTrimMemory(int level) {
		// Below ICS the callback is ignored entirely, including the super call.
		if (SAFUtils.isICSOrHigher()) {
			super.onTrimMemory(level);
			// TRIM_MEMORY_RUNNING_LOW is 10, so RUNNING_CRITICAL (15) and UI_HIDDEN (20) also
			// clear the memory cache, while RUNNING_MODERATE (5) does not.
			if (level >= TRIM_MEMORY_RUNNING_LOW) {
				app.imageLoader.getMemoryCache().clear();
			}
		}
	}

	protected void logoutToLoginPage() {
		MenuManager.restInstance();
		Intent intent = new Intent(mContext, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK starts login in a fresh task with the previous activities
		// removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private BroadcastReceiver mNetworkStateReceiver;
}
