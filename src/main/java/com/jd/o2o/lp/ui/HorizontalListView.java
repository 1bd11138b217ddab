package com.jd.o2o.lp.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list: builds a view for every adapter item, lays them out left to right and scrolls
 * them sideways by drag or fling. A tap on an item goes to the OnItemClickListener.
 * Meant for short lists such as tab strips; nothing is recycled beyond reusing the previous views
 * as convertViews when the data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mOffset;
	private int mMaxOffset;
	private int mPendingSelection = -1;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final Rect mHitRect = new Rect();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (Math.abs(dx) > Math.abs(dy) && getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				scrollToOffset(mOffset + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				mScroller.fling(mOffset, 0, (int) -vx, 0, 0, mMaxOffset, 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mHitRect);
					if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		removeAllViewsInLayout();
		mOffset = 0;
		rebuildChildren();
	}

	/** Creates one child per item, handing the old child at the same position back as convertView. */
	private void rebuildChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
			old[i] = getChildAt(i);
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null)
				lp = generateDefaultLayoutParams();
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View getSelectedView() {
		int position = getSelectedItemPosition();
		return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
	}

	/** Scrolls so that the item at position is fully visible (once laid out). */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vPad = getPaddingTop() + getPaddingBottom();
		int total = 0, tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int wSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(wSpec, getChildMeasureSpec(heightMeasureSpec, vPad, lp.height));
			total += child.getMeasuredWidth();
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(total + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(tallest + vPad, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++)
			total += getChildAt(i).getMeasuredWidth();
		int visible = r - l - getPaddingLeft() - getPaddingRight();
		mMaxOffset = Math.max(0, total - visible);

		if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
			int start = 0;
			for (int i = 0; i < mPendingSelection; i++)
				start += getChildAt(i).getMeasuredWidth();
			int end = start + getChildAt(mPendingSelection).getMeasuredWidth();
			if (start < mOffset)
				mOffset = start;
			else if (end > mOffset + visible)
				mOffset = end - visible;
		}
		mPendingSelection = -1;
		scrollToOffset(mOffset);
	}

	/** Clamps the offset and positions the children for it. */
	private void scrollToOffset(int offset) {
		mOffset = Math.max(0, Math.min(mMaxOffset, offset));
		int x = getPaddingLeft() - mOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToOffset(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mScroller.forceFinished(true);
	}
}
