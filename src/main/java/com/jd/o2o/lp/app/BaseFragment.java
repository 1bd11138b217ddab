/*
 * Base fragment counterpart of BaseActivity. onCreate caches the app, router, prefs and fragment
 * manager and registers on the event bus, and onDestroy unregisters. Each resume records a page
 * view for mContext with the host activity's extras. popBackStack, popSelf and addNewFragment move
 * between fragments in R.id.content_frame and hide the soft keyboard when leaving. The loading
 * spinner works as in BaseActivity but is looked up through mContext.
 */
package com.jd.o2o.lp.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.zenrorio.saf.app.SAFFragment;
import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.datapoint.ClickViewPoint;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.datapoint.OpenOrFinishPVPoint;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.ui.dialog.Loading;
import com.jd.o2o.lp.utils.EventBusManager;
import com.jd.o2o.lp.utils.ToastUtils;
import com.victor.loading.rotate.RotateLoading;

import java.lang.reflect.Method;

public class BaseFragment extends SAFFragment {
	/**
	 * A plain Handler bound to the thread that constructs the fragment.
	 */
	protected Handler mHandler = new Handler();
	protected LPApp app;
	protected Router router;
	protected Dialog loading;
	protected FragmentManager fmgr;
	/**
	 * Private here, so subclasses reach the spinner only through showLoading and dismissDialog.
	 */
	private View mDialog;
	protected EventBus eventBus;
	protected AppPrefs appPrefs;
	protected boolean firstResume = true;
	/**
	 * Matches Activity.RESULT_OK, which is -1.
	 */
	protected final int RESULT_OK = -1;

	public void popBackStack() {
		// With no entries left the host activity is finished: zero entries finishes it, while one
		// entry pops back to the screen underneath.
		if (fmgr.getBackStackEntryCount() == 0) {
			mContext.finish();
		} else {
			// The keyboard is hidden through the focused view's window token, so nothing is hidden
			// when no view has focus.
			if (mContext.getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			fmgr.popBackStack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.app = LPApp.getInstance();
		this.eventBus = EventBusManager.getInstance();
		eventBus.register(this);
		this.router = Router.getInstance();
		this.appPrefs = AppPrefs.get(mContext);
		// fmgr is set only here, so the navigation helpers need onCreate to have run.
		this.fmgr = getFragmentManager();

		L.init(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view is recorded against mContext rather than the fragment, using the extras of the
		// host activity.
		dataPoint4OpenActivityOrFragment(mContext, getActivityBundle());
	}

	protected View showLoading() {
		if (mDialog != null && mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).stop();
			mDialog = null;
		}

		try {
			// Looked up in the host activity's layout, not the fragment's own view.
			mDialog = (RotateLoading) mContext.findViewById(R.id.rotateloading);
			if (mDialog != null && mDialog instanceof RotateLoading) {
				((RotateLoading) mDialog).start();
			}
		} catch (Exception e) {
			L.e("showLoading is error", e);
		}
		return mDialog;
	}

	protected Dialog loading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}

		loading = new Loading(mContext);
		loading.show();
		return loading;
	}

	protected void dismissDialog() {
		if (mDialog != null && mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).stop();
			mDialog = null;
		}
	}

	protected Bundle getActivityBundle() {
		Activity activity = getActivity();
		Bundle mBundle = null;
		// Returns null when detached or when the host is neither BaseActivity nor
		// BaseFragmentActivity.
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				mBundle = ((BaseActivity) activity).mBundle;
			} else if (activity instanceof BaseFragmentActivity) {
				mBundle = ((BaseFragmentActivity) activity).mBundle;
			}
		}

		return mBundle;
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);

		if (mDialog != null && mDialog instanceof RotateLoading) {
			((RotateLoading) mDialog).stop();
			mDialog = null;
		}

		super.onDestroy();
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

	protected void popSelf() {
		if (mContext.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Removes only this fragment and leaves the back stack untouched.
		fmgr.beginTransaction().remove(this).commit();
	}

	protected void addNewFragment(BaseFragment newFragment) {
		// The added fragment is not put on the back stack, so popBackStack does not undo it;
		// popSelf does.
		fmgr.beginTransaction().add(R.id.content_frame, newFragment).commit();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		app.imageLoader.getMemoryCache().clear();
		// Clears the disc cache as well as memory, unlike the memory-only clearing in
		// BaseActivity's onTrimMemory.
		app.imageLoader.getDiscCache().clear();
	}

	@Override
	public void toast(int text) {
		ToastUtils.showShort(mContext, text);
	}

	@Override
	public void toast(String text) {
		ToastUtils.showShort(mContext, text);
	}

	protected void logoutToLoginPage() {
		// Called before the login activity starts; the flags then start login in a new task with
		// the old activities cleared.
		MenuManager.restInstance();
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
