package com.jd.o2o.lp.app;

import android.app.Dialog;
import android.view.View;

import cn.zenrorio.saf.async.AsyncTask;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.datapoint.ClickViewPoint;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.HttpResponse;
import com.victor.loading.rotate.RotateLoading;

import java.lang.reflect.Method;

/**
 * Base of the app's tasks: onExecute runs in the background, while a loading dialog or spinner
 * given to the constructor shows from onPreExecute to onPostExecute.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Dialog dialog;
	private View loadingView;

	public BaseAsyncTask() {
	}

	public BaseAsyncTask(Dialog dialog) {
		this.dialog = dialog;
	}

	public BaseAsyncTask(View loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The check keeps a dialog the caller already showed from being shown twice.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// Only a RotateLoading spinner is animated; any other view given is ignored.
		if (loadingView instanceof RotateLoading) {
			((RotateLoading) loadingView).start();
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return onExecute(params);
	}

	protected abstract Result onExecute(Params... params);

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// dismiss can throw once the dialog's window is gone; that is only logged so the rest of
		// onPostExecute still runs.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				L.e("dismiss loading", e);
			}
		}
		if (loadingView instanceof RotateLoading) {
			((RotateLoading) loadingView).stop();
		}
	}

	/**
	 * The task ran through (result 0) and the server answered with its success code.
	 */
	public boolean isOk(Integer result, HttpResponse response) {
		// result is the task's own outcome code and 0 means it ran through; a null result is never
		// ok.
		return result != null && result == 0 && response != null && response.isOkStatus();
	}

	/**
	 * No parsed answer: the gateway's error was already reported by its event (LPHttpClient), or
	 * the request failed, so the caller has no message of its own to show.
	 */
	public boolean isGWErrorAndResponseIsNull(HttpResponse response) {
		return response == null;
	}

	protected void dataPoint4ClickEvent(Object activityOrFragment,
			View clickView, Method method, String eventId, Object... params) {
		ClickViewPoint point = ClickViewPoint.newInstance(activityOrFragment,
				clickView, method, eventId, params);
		DataPointManager.clickView(point);
		L.d("dataPoint4ClickEvent.point[" + SAFUtils.printObject(point) + "]");
	}
}
