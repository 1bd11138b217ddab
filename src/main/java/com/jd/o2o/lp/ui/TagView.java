/*
 * Holds one orange outlined TextView chip per tag string and places the chips with its own flow
 * layout. onMeasure and onLayout walk the non-GONE children in the same order and wrap by the same
 * rule, so the rows that were measured are the rows that get laid out. The 5dp spacing sits both
 * between chips in a row and between rows.
 */
package com.jd.o2o.lp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tag chips laid out left to right, wrapping onto a new line when a row is full.
 */
public class TagView extends ViewGroup {

	private static final int TAG_COLOR = Color.parseColor("#FF7E00");

	private final int mSpacing;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = dp(5);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Replaces the chips with one per tag and makes the view visible; the list is not kept. */
	public void setTags(List<String> tags) {
		removeAllViews();
		if (tags != null) {
			for (String tag : tags) {
				addView(createTag(tag));
			}
		}
		setVisibility(View.VISIBLE);
	}

	private TextView createTag(String tag) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.TRANSPARENT);
		// Stroke is half a dp but at least one pixel: at density 1.5, dp(1) is 1 and 1/2 is 0, so
		// the width becomes 1.
		bg.setStroke(Math.max(1, dp(1) / 2), TAG_COLOR);
		bg.setCornerRadius(dp(2));

		TextView chip = new TextView(getContext());
		chip.setText(tag.trim());
		chip.setSingleLine(true);
		chip.setTextColor(TAG_COLOR);
		chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		chip.setBackgroundDrawable(bg);
		chip.setPadding(dp(4), dp(1), dp(4), dp(1));
		return chip;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every chip stays on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int x = 0, lineHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// A chip may be at most one row wide, so a long tag is cut to the row instead of
			// spilling past it; its height is left free.
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// The x > 0 check keeps the first chip of a row from wrapping. With maxWidth 100 and
			// chips 40, 40, 30: x becomes 45, then 90, and 90 + 30 > 100 wraps the third chip.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + mSpacing;
				x = 0;
				lineHeight = 0;
			}
			x += w + mSpacing;
			// Subtracts the spacing just added after the chip, so the width excludes any trailing
			// gap.
			widest = Math.max(widest, x - mSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Adds the last row, which the loop only counts on a wrap; with no visible children the
		// height stays 0.
		height += lineHeight;

		int width = widest + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right edge in the view's own coordinates, inside the padding.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same wrap rule as onMeasure, shifted by the left padding.
			if (x > getPaddingLeft() && x + w > maxRight) {
				y += lineHeight + mSpacing;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
