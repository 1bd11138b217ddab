package com.jd.o2o.lp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The task list of the grab-order and already-taken screens; a plain ListView that the layouts
 * name by its own type.
 */
public class FloatListView extends ListView {

	public FloatListView(Context context) {
		super(context);
	}

	public FloatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
