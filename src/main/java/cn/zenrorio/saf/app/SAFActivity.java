package cn.zenrorio.saf.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Base activity of the framework: a TAG, toast helpers and a leak-safe Handler.
 */
public class SAFActivity extends Activity {

	/**
	 * Computed per instance from the runtime class, so each subclass gets its own name without
	 * overriding it.
	 */
	protected String TAG = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Main-thread handler holding its activity weakly; messages arriving once the activity is gone or
	 * finishing are dropped instead of reaching {@link #handleMessage(Message)}. Posted Runnables always run.
	 */
	public static class SafeHandler extends Handler {

		private final WeakReference<Activity> mActivity;

		public SafeHandler(Activity activity) {
			// Bound to the main looper whatever thread builds it, so handleMessage always runs on
			// the UI thread.
			super(Looper.getMainLooper());
			this.mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Messages from post(Runnable) carry a callback and skip the liveness check.
			if (msg.getCallback() == null && !isActivityAlive()) {
				return;
			}
			super.dispatchMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
		}

		private boolean isActivityAlive() {
			Activity activity = mActivity.get();
			if (activity == null || activity.isFinishing()) {
				return false;
			}
			// isDestroyed exists only from API 17; older devices rely on the isFinishing check
			// above.
			return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
		}
	}
}
