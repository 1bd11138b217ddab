package com.jd.o2o.lp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all its rows, so it shows at full height inside a ScrollView.
 */
public class MyInnerListView extends ListView {

	public MyInnerListView(Context context) {
		super(context);
	}

	public MyInnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec can hold is passed with AT_MOST, so the height covers all
		// rows instead of one screen.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
