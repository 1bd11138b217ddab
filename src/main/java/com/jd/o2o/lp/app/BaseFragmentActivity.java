/*
 * Gives fragment-hosting activities their shared services in onCreate (app instance, location
 * manager, router, prefs and intent extras) and registers each activity on the app event bus,
 * unregistering it in onDestroy. Views are injected right after each setContentView and a page
 * view is reported on every resume. Helpers run a RotateLoading spinner from the layout or a
 * Loading dialog, and also handle toasts, click data points and logout.
 */
package com.jd.o2o.lp.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.datapoint.ClickViewPoint;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.datapoint.OpenOrFinishPVPoint;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.location.LocationManager;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.ui.dialog.Loading;
import com.jd.o2o.lp.utils.EventBusManager;
import com.jd.o2o.lp.utils.ToastUtils;
import com.victor.loading.rotate.RotateLoading;

import java.lang.reflect.Method;

/**
 * BaseActivity's counterpart for activities that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected final String TAG = getClass().getSimpleName();
	public LocationManager locationManager;
	public Bundle mBundle;
	protected Activity mContext;
	protected LPApp app;
	protected Router router;
	protected EventBus eventBus;
	protected AppPrefs appPrefs;
	protected CfgInfoResponse cfgInfoResponse = null;
	protected boolean firstResume = true;
	protected Dialog loading;
	private View mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		this.app = LPApp.getInstance();
		this.locationManager = LocationManager.getInstance();
		this.mBundle = getIntent().getExtras();
		this.router = Router.getInstance();
		this.appPrefs = AppPrefs.get(mContext);
		this.eventBus = EventBusManager.getInstance();
		// Registration here is paired with unregister in onDestroy, so a subclass that overrides
		// either method must call super.
		eventBus.register(this);
		L.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A page-view point is recorded on each resume, not only the first, together with the
		// extras the activity was started with.
		DataPointManager.openActivityOrFragment(OpenOrFinishPVPoint.newInstance(mContext, mBundle));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the layout is set, because the annotated views can only be found
		// once the content view exists.
		Injector.injectInto(this);
	}

	/**
	 * Loads the config info into the session and prefs.
	 */
	protected class GetCFGInfoTask extends com.jd.o2o.lp.task.GetCFGInfoTask {
		public GetCFGInfoTask() {
			super(BaseFragmentActivity.this);
		}
	}

	protected View showLoading() {
		// Any spinner that is already running is stopped first; the returned view is null when the
		// layout has no R.id.rotateloading view.
		dismissDialog();
		mDialog = findViewById(R.id.rotateloading);
		if (mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).start();
		}
		return mDialog;
	}

	protected Dialog loading() {
		// Only one Loading dialog is kept: an earlier one is dismissed before the new one replaces
		// it in the field.
		if (loading != null) {
			loading.dismiss();
		}
		loading = new Loading(mContext);
		loading.show();
		return loading;
	}

	protected void dismissDialog() {
		if (mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).stop();
		}
		mDialog = null;
	}

	public void toast(int text) {
		ToastUtils.showShort(this, text);
	}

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

	protected void logoutToLoginPage() {
		MenuManager.restInstance();
		Intent intent = new Intent(mContext, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login screen
		// cannot return to a logged-in page.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		dismissDialog();
		super.onDestroy();
	}
}
