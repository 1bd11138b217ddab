/*
 * Replacement for the Bubbles library's BubblesManager (com.txusballesteros.bubbles), a library no
 * registry serves: shows BubbleLayouts as floating windows and removes them again.
 */
package com.txusballesteros.bubbles;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Keeps the bubbles of one screen. With an Activity as context a bubble is a window over that
 * activity (TYPE_APPLICATION, no permission needed); with any other context it is a system overlay
 * (TYPE_APPLICATION_OVERLAY, TYPE_PHONE before API 26), which needs SYSTEM_ALERT_WINDOW. All window
 * work runs on the main thread; calls from other threads are posted to it.
 */
public class BubblesManager {

	private Context context;
	private WindowManager windowManager;
	private OnInitializedCallback initializationCallback;
	private List<BubbleLayout> bubbles = new ArrayList<BubbleLayout>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean recycled;

	private BubblesManager(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/** Makes the manager ready and then calls the initialization callback on the main thread. */
	public void initialize() {
		// The callback runs once the call reaches the main thread, with no service to bind, unlike
		// the Bubbles library, where initialize binds a service and the callback waits for the
		// connection.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!recycled && initializationCallback != null) {
					initializationCallback.onInitialized();
				}
			}
		});
	}

	/** Shows bubble in its own window with its top left at (x, y), kept inside the screen. */
	public void addBubble(final BubbleLayout bubble, final int x, final int y) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (recycled || bubble.getParent() != null) {
					return;
				}
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						windowType(),
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP | Gravity.LEFT;
				bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				bubble.placeAt(params, x, y);
				bubble.setWindowManager(windowManager);
				windowManager.addView(bubble, params);
				bubbles.add(bubble);
			}
		});
	}

	/** Removes every bubble and lets go of the context; the manager takes no bubbles afterwards. */
	public void recycleAndSetNull() {
		recycled = true;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (bubbles == null) {
					return;
				}
				for (BubbleLayout bubble : bubbles) {
					if (bubble.getParent() != null) {
						windowManager.removeViewImmediate(bubble);
					}
					bubble.setWindowManager(null);
				}
				bubbles.clear();
				bubbles = null;
				initializationCallback = null;
				windowManager = null;
				context = null;
			}
		});
	}

	@SuppressWarnings("deprecation")
	private int windowType() {
		if (context instanceof Activity) {
			return WindowManager.LayoutParams.TYPE_APPLICATION;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		return WindowManager.LayoutParams.TYPE_PHONE;
	}

	private void runOnMainThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	/** Builds a BubblesManager for a context, usually the activity the bubbles float over. */
	public static class Builder {

		private final BubblesManager manager;

		public Builder(Context context) {
			manager = new BubblesManager(context);
		}

		public Builder setInitializationCallback(OnInitializedCallback callback) {
			manager.initializationCallback = callback;
			return this;
		}

		public BubblesManager build() {
			return manager;
		}
	}
}
