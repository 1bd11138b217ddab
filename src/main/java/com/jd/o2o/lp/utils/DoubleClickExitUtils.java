/*
 * Turns the back key into a two-press exit: the first press shows a hint toast and opens a 2000 ms
 * window, and a second press inside it shuts the app down. The window is the isOnKeyBacking flag,
 * set in onKeyDown and cleared by onBackTimeRunnable, which is posted on a main-looper handler.
 */
package com.jd.o2o.lp.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.zenrorio.saf.utils.AsyncTaskExecutor;

import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.location.LocationManager;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.task.RecordActionTask;

public class DoubleClickExitUtils {
	private boolean isOnKeyBacking;
	private Handler mHandler;
	private Toast mBackToast;
	private final Activity mActivity;
  
	private AppPrefs appPrefs;

	public DoubleClickExitUtils(Activity activity) {
		mActivity = activity;
		mHandler = new Handler(Looper.getMainLooper());
		appPrefs = AppPrefs.get(LPApp.getInstance());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOnKeyBacking) {
				// Drops the pending reset so it cannot fire while shutting down.
				mHandler.removeCallbacks(onBackTimeRunnable);
				if (mBackToast != null) {
					mBackToast.cancel();
				}
				if (mActivity instanceof LoginActivity) {
					LocationManager locationManager = ((LoginActivity) mActivity).locationManager;
					if (locationManager != null) {
						locationManager.destory();
					}
				}

				appPrefs.setLastVersion(LPApp.getInstance().version);

				RecordActionTask task = new RecordActionTask(5);
				AsyncTaskExecutor.executeAsyncTask(task, new String[0]);

				mActivity.finish();
				// The whole process is killed right after finish, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				isOnKeyBacking = true;
				if (mBackToast == null) {
					mBackToast = Toast.makeText(mActivity,
							R.string.finish_by_back_again, 2000);
				}
				mBackToast.show();
				// After 2000 ms the flag clears, so a later press counts as a first press again.
				mHandler.postDelayed(onBackTimeRunnable, 2000);
			}
			// Back presses are always consumed; other keys return false so the activity handles
			// them.
			return true;
		}
		return false;

	}

	private Runnable onBackTimeRunnable = new Runnable() {

		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};
}
