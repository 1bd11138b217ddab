/*
 * Replacement for PullToZoomScrollViewEx (com.ecloud.pulltozoomview), a library no registry serves:
 * a scrolling page whose header (a zoom view behind a header view) stretches when pulled down.
 */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Holds one ScrollView (getPullRootView) whose column is [header, content]: the header is a
 * FrameLayout with the zoom view behind the header view. Pulling down while the page is at its top
 * makes the header taller, by up to half its height; letting go puts it back.
 * Declared empty in a layout: its views come from setZoomView, setHeaderView and setScrollContentView.
 */
public class PullToZoomScrollViewEx extends LinearLayout {

	/** The header grows by at most this share of its height. */
	private static final float MAX_ZOOM = 0.5f;

	private PullScrollView scrollView;
	private LinearLayout column;
	private FrameLayout headerContainer;
	private View zoomView;
	private View headerView;
	private View contentView;

	public PullToZoomScrollViewEx(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		// The attributes go only to LinearLayout, so the library's zoomView, headerView and
		// contentView layout attributes are never read here.
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		scrollView = new PullScrollView(context);
		scrollView.setFillViewport(true);
		column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		headerContainer = new FrameLayout(context);
		column.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(column, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Fixes the header's size in pixels; without it the header is as tall as its views. */
	public void setHeaderViewSize(int width, int height) {
		headerContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	/** The view behind the header view, filling the header. */
	public void setZoomView(View view) {
		if (zoomView != null) {
			headerContainer.removeView(zoomView);
		}
		zoomView = view;
		if (view != null) {
			headerContainer.addView(view, 0, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** The view in front of the zoom view, filling the header. */
	public void setHeaderView(View view) {
		if (headerView != null) {
			headerContainer.removeView(headerView);
		}
		headerView = view;
		if (view != null) {
			headerContainer.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** The page below the header. */
	public void setScrollContentView(View view) {
		if (contentView != null) {
			column.removeView(contentView);
		}
		contentView = view;
		if (view != null) {
			column.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** The ScrollView holding the header and the content; findViewById on it finds their views. */
	public ScrollView getPullRootView() {
		return scrollView;
	}

	/** The inner ScrollView; a downward drag from its top stretches the header instead of scrolling. */
	private class PullScrollView extends ScrollView {

		private final int touchSlop;
		private float downY;
		private float startY;
		private boolean pulling;
		private int baseHeight;
		private int savedHeight;

		PullScrollView(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			float y = ev.getY();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = y;
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pulling && getScrollY() == 0 && zoomView != null
						&& headerContainer.getHeight() > 0 && y - downY > touchSlop) {
					pulling = true;
					startY = y;
					baseHeight = headerContainer.getHeight();
					savedHeight = headerContainer.getLayoutParams().height;
				}
				if (pulling) {
					int extra = (int) Math.max(0, Math.min(baseHeight * MAX_ZOOM, (y - startY) / 2));
					setHeaderHeight(baseHeight + extra);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					// The header snaps back to its height at once, while the library eases it back
					// with an animation.
					setHeaderHeight(savedHeight);
					// The children saw the press but not the drag: cancel it so no click fires.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
			}
			return super.dispatchTouchEvent(ev);
		}

		private void setHeaderHeight(int height) {
			ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
			params.height = height;
			headerContainer.setLayoutParams(params);
		}
	}
}
