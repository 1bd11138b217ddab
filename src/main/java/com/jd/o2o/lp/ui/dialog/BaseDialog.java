package com.jd.o2o.lp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.inject.Injector;

/**
 * Base of the app's dialogs: binds the views and clicks of its content as soon as it is set.
 */
public class BaseDialog extends Dialog {

	/**
	 * Left for subclasses to set; this class never fills it.
	 */
	protected EventBus eventBus;

	public BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the content exists so its views can be found. Injected fields stay null until
		// setContentView is called.
		Injector.injectInto(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		Injector.injectInto(this);
	}
}
