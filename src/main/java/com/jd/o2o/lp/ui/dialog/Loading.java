/*
 * A translucent spinner dialog that outside taps do not close, used as the progress view for async
 * tasks. onCreate inflates the loading layout with the application's inflater and starts the
 * RotateLoading animation at once.
 */
package com.jd.o2o.lp.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.victor.loading.rotate.RotateLoading;

/**
 * 加载状态对话框
 */
public class Loading extends BaseDialog {

	private RotateLoading mLoading;

	public Loading(Context context) {
		super(context, R.style.TranslucentDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflater comes from the application context, not from the dialog's context.
		LayoutInflater inflater = (LayoutInflater) (LPApp.getInstance()).getSystemService("layout_inflater");
		View convertView = inflater.inflate(R.layout.dialog_loading, null);
		setContentView(convertView);
		setCanceledOnTouchOutside(false);
		mLoading = (RotateLoading) convertView.findViewById(R.id.mLoading);
		// The spinner starts in onCreate, so it is already turning when the dialog first shows.
		mLoading.start();

	}

}
