package com.jd.o2o.lp.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * SwipeRefreshLayout that adds load-more to the first ListView inside it: when the user pulls the
 * list up past its last item a "加载中..." footer is shown and {@link OnLoadListener#onLoadMore()}
 * is called, but only while there is more data and no load is running.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private ListView mListView;
	private View mFooterView;
	private OnLoadListener mOnLoadListener;

	private boolean mLoading;
	private boolean mMoreData;
	private boolean mFooterShown;

	/**
	 * A move counts as a pull-up only once the finger has risen by at least this many pixels.
	 */
	private final int mTouchSlop;
	private float mDownY;
	/** Set once the current (or last) gesture moved the content upwards; reset on the next down. */
	private boolean mPulledUp;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Built once and reused for every load. It is added to and removed from the list rather
		// than recreated.
		mFooterView = createFooterView(context);
	}

	private View createFooterView(Context context) {
		int pad = dp(10);
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(pad, pad, pad, pad);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footer.addView(progress, new LinearLayout.LayoutParams(dp(20), dp(20)));

		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(Color.parseColor("#999999"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = pad;
		footer.addView(text, lp);
		return footer;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findListView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children added in code after inflation are found on the next layout pass.
		findListView();
	}

	/** The direct child if it is a ListView, otherwise the first ListView found depth-first. */
	private void findListView() {
		// Only the first child is searched, and once a list is found it is never replaced.
		if (mListView != null || getChildCount() == 0)
			return;
		mListView = searchListView(getChildAt(0));
		// This layout becomes the list's scroll listener, so onScroll below can start loads after
		// a fling.
		if (mListView != null)
			mListView.setOnScrollListener(this);
	}

	private static ListView searchListView(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = searchListView(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Pull-to-refresh may only start when the list itself is at its top. */
	@Override
	public boolean canChildScrollUp() {
		// The list is off its top when an earlier item is hidden or the first child starts above
		// the top padding. An empty list counts as at the top, and a hidden list falls back to the
		// default check.
		if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
			return mListView.getChildCount() > 0 && (mListView.getFirstVisiblePosition() > 0
					|| mListView.getChildAt(0).getTop() < mListView.getPaddingTop());
		}
		return super.canChildScrollUp();
	}

	/** Takes colour resource ids, like the later support library's method of the same name. */
	public void setColorSchemeResources(int... colorResIds) {
		if (colorResIds == null || colorResIds.length == 0)
			return;
		// Fewer than four ids repeat the last one: (a, b) becomes a, b, b, b.
		int[] c = new int[4];
		for (int i = 0; i < 4; i++)
			c[i] = colorResIds[Math.min(i, colorResIds.length - 1)];
		setColorScheme(c[0], c[1], c[2], c[3]);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		findListView();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking happens before super, so the list still receives every event.
			mDownY = event.getY();
			mPulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Y grows downwards, so a positive difference means the finger moved up.
			if (mDownY - event.getY() >= mTouchSlop)
				mPulledUp = true;
			// Checked on every move and on lift, so a load starts as soon as the bottom shows
			// mid-gesture.
			if (canLoad())
				loadMore();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Catches a fling that reaches the bottom after the finger has lifted. mPulledUp survives
		// until the next down.
		if (canLoad())
			loadMore();
	}

	private boolean canLoad() {
		// Requiring mPulledUp stops a list that merely lays out at its bottom from loading on its
		// own. No load starts during a refresh.
		return mOnLoadListener != null && mMoreData && !mLoading && !isRefreshing() && mPulledUp && isAtBottom();
	}

	private boolean isAtBottom() {
		if (mListView == null || mListView.getVisibility() != View.VISIBLE)
			return false;
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null)
			return false;
		// Header and footer rows are left out of this count, so a list holding only headers never
		// loads.
		int count = adapter.getCount() - mListView.getFooterViewsCount() - mListView.getHeaderViewsCount();
		// Positions include headers and footers. For example, 10 items and 1 header give 11 rows,
		// so the bottom is reached once position 10 is visible.
		return count > 0 && mListView.getLastVisiblePosition() >= adapter.getCount() - 1;
	}

	/** One load per gesture: the next load needs a new pull-up. */
	private void loadMore() {
		// Cleared first so the same gesture cannot start a second load.
		mPulledUp = false;
		// Set before calling the listener, so a listener that calls setLoading(false) at once
		// still ends with the footer hidden.
		setLoading(true);
		mOnLoadListener.onLoadMore();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/** true shows the footer and blocks further load-more; false hides it and allows the next one. */
	public void setLoading(boolean loading) {
		// The owner must call setLoading(false) when a load ends or fails. Until then no further
		// load starts.
		mLoading = loading;
		if (loading)
			showFooterView();
		else
			hideFooterView();
	}

	/** Whether the server has another page; load-more never fires while this is false. */
	public void setMoreData(boolean moreData) {
		mMoreData = moreData;
	}

	public void hideFooterView() {
		findListView();
		if (mListView != null && mFooterShown) {
			mListView.removeFooterView(mFooterView);
			mFooterShown = false;
		}
	}

	private void showFooterView() {
		findListView();
		// The flag keeps the one footer from being added twice. The false argument makes it
		// unselectable.
		if (mListView != null && !mFooterShown) {
			mListView.addFooterView(mFooterView, null, false);
			mFooterShown = true;
		}
	}

	/** Called when the list is pulled up past its last item. */
	public interface OnLoadListener {
		void onLoadMore();
	}
}
