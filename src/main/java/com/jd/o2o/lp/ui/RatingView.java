/*
 * Builds the five star TextViews once in the constructor and only recolours them afterwards, so
 * setRating relies on the first five children being those stars and casts child i to TextView by
 * index.
 */
package com.jd.o2o.lp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of five "★" stars; the first {@link #setRating(int)} of them are filled.
 */
public class RatingView extends LinearLayout {

	private static final int MAX = 5;
	private static final int COLOR_ON = Color.parseColor("#FFB400");
	private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

	public RatingView(Context context) {
		this(context, null);
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < MAX; i++) {
			TextView star = new TextView(context);
			star.setText("★");
			star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			star.setPadding(0, 0, 2, 0);
			addView(star);
		}
		// Starts with all five stars in the off colour.
		setRating(0);
	}

	/** Rating is clamped to 0..5. */
	public void setRating(int rating) {
		// Clamps the rating, so 7 fills 5 stars and -2 fills none; the loop then colours star i on
		// exactly when i is below filled, e.g. a rating of 3 lights stars 0 to 2.
		int filled = Math.max(0, Math.min(MAX, rating));
		for (int i = 0; i < MAX; i++) {
			((TextView) getChildAt(i)).setTextColor(i < filled ? COLOR_ON : COLOR_OFF);
		}
	}
}
