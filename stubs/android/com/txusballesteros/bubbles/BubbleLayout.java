/*
 * Replacement for the Bubbles library's BubbleLayout (com.txusballesteros.bubbles), a library no
 * registry serves: the floating bubble, a FrameLayout that can be dragged and tapped.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A bubble shown in its own window by BubblesManager.addBubble. Dragging moves the window and,
 * on release, snaps it to the nearer side of the screen; a tap (or performClick) tells the
 * OnBubbleClickListener.
 */
public class BubbleLayout extends FrameLayout {

	/** Told when the bubble is tapped. */
	public interface OnBubbleClickListener {
		void onBubbleClick(BubbleLayout bubble);
	}

	private OnBubbleClickListener onBubbleClickListener;
	/** Set while the bubble is in a window added by BubblesManager. */
	private WindowManager windowManager;

	private int touchSlop;
	private float downRawX;
	private float downRawY;
	private int downX;
	private int downY;
	private boolean dragging;

	public BubbleLayout(Context context) {
		super(context);
		init(context);
	}

	public BubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOnBubbleClickListener(OnBubbleClickListener listener) {
		this.onBubbleClickListener = listener;
	}

	void setWindowManager(WindowManager windowManager) {
		this.windowManager = windowManager;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (onBubbleClickListener != null) {
			onBubbleClickListener.onBubbleClick(this);
			return true;
		}
		return handled;
	}

	/** The whole bubble takes the touches, so its children (icons, text) never swallow a tap. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams params = windowParams();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			downX = params == null ? 0 : params.x;
			downY = params == null ? 0 : params.y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			if (!dragging && Math.hypot(dx, dy) > touchSlop) {
				dragging = true;
			}
			if (dragging && params != null) {
				params.x = downX + (int) dx;
				params.y = downY + (int) dy;
				updateWindow(params);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (params != null) {
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
					params.y = clamp(params.y, 0, getResources().getDisplayMetrics().heightPixels - getHeight());
					updateWindow(params);
				}
			} else {
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	/** Keeps the window at (x, y) from the top left, inside the screen. */
	void placeAt(WindowManager.LayoutParams params, int x, int y) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		params.x = clamp(x, 0, dm.widthPixels - width);
		params.y = clamp(y, 0, dm.heightPixels - height);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(Math.max(min, max), value));
	}

	private WindowManager.LayoutParams windowParams() {
		ViewGroup.LayoutParams params = getLayoutParams();
		return params instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) params : null;
	}

	private void updateWindow(WindowManager.LayoutParams params) {
		if (windowManager != null && getParent() != null) {
			windowManager.updateViewLayout(this, params);
		}
	}
}
