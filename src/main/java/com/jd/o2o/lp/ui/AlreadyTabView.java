package com.jd.o2o.lp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip with one equally wide tab per title. The selected tab is drawn in green with an
 * underline; selecting a tab, by tap or by {@link #setSelect(int)}, always notifies the listener.
 */
public class AlreadyTabView extends LinearLayout {

	private static final int COLOR_SELECTED = Color.parseColor("#3CB034");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private int mSelected = -1;
	private OnItemSelectListener mListener;

	public AlreadyTabView(Context context) {
		this(context, null);
	}

	public AlreadyTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mIndicatorPaint.setColor(COLOR_SELECTED);
	}

	/** Builds one tab per title; no tab is selected until {@link #setSelect(int)} or a tap. */
	public void setDataAdapter(String[] titles) {
		removeAllViews();
		mSelected = -1;
		if (titles == null)
			return;
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(COLOR_NORMAL);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelect(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}

	/** Highlights the tab at position and calls the listener, even if it was already selected. */
	public void setSelect(int position) {
		if (position < 0 || position >= getChildCount())
			return;
		mSelected = position;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
		if (mListener != null)
			mListener.onItemSelect(position);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mSelected >= 0 && mSelected < getChildCount()) {
			View tab = getChildAt(mSelected);
			canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
		}
	}

	/** Told the position of every selection. */
	public interface OnItemSelectListener {
		void onItemSelect(int position);
	}
}
