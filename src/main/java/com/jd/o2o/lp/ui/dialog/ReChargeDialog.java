/*
 * Takes a recharge amount and submits it to the server. The confirm click accepts only a whole
 * number of at least 1, then runs ReChargeTask. The task shows a separate Loading dialog, sends
 * the encrypted recharge request for the current user, hides the spinner and, on success, toasts
 * the server message, posts UpdateAccountEvent and closes with the keyboard hidden.
 */
package com.jd.o2o.lp.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ReChargeDialog extends BaseDialog {

	@InjectView
	TextView title;
	@InjectView
	EditText countTxt;
	/**
	 * A Loading spinner created once in the constructor and reused by every task run.
	 */
	private Dialog dialog;
	private BaseActivity mContext;
	private String titleStr;
	private ReChargeTask reChargeTask;//充值任务
	/**
	 * Written by the HTTP success callback and read in onPostExecute to decide the outcome.
	 */
	private HttpResponse response;

	public ReChargeDialog(BaseActivity context, int theme, String title,
			EventBus eventBus) {
		super(context, theme);
		this.titleStr = title;
		this.mContext = context;
		// The caller supplies the event bus, and the task posts UpdateAccountEvent on it.
		this.eventBus = eventBus;
		dialog = new Loading(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recharge);
		title.setText(titleStr);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The confirm button of the recharge layout.
	 */
	@OnClick(id = R.id.btn_sure_charge)
	void clickSureCharge() {
		String aMount = countTxt.getText().toString();

		if (StringUtils.isBlank(aMount)) {
			ToastUtils.showShort(mContext, R.string.please_enter_the_count);
			return;
		}

		// Non-numeric or overflowing input gets the same prompt as blank, zero or negative
		// amounts.
		int count;
		try {
			count = Integer.parseInt(aMount);
		} catch (NumberFormatException e) {
			ToastUtils.showShort(mContext, R.string.please_enter_the_count);
			return;
		}
		// "0" or "-5" are rejected here, while "12" goes on to the request.
		if(count<1){
			ToastUtils.showShort(mContext, R.string.please_enter_the_count);
			return;
		}
		// The original text is sent, not the parsed number. So "007" passes as 7 but is submitted
		// as "007".
		reChargeTask = new ReChargeTask(aMount);
		AsyncTaskExecutor.executeAsyncTask(reChargeTask, new String[0]);
	}

	@OnClick(id = R.id.tv_cancel)
	void clickCancel() {
		dismissSelf();
	}

	private void  dismissSelf(){
		// The keyboard raised by the amount field is hidden before the dialog goes away.
		SAFUtils.hideSoftInputFromWindow(mContext,countTxt);
		dismiss();
	}

	class ReChargeTask extends BaseAsyncTask<String, String[], Integer> {
		String aMount;

		public ReChargeTask(String aMount) {
			this.aMount = aMount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown only if not already visible, so a repeated confirm does not
			// show it twice.
			if (ReChargeDialog.this.dialog != null && !ReChargeDialog.this.dialog.isShowing()) {
				ReChargeDialog.this.dialog.show();
			}
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("tradeAmount", aMount);
				// The request is encrypted and uses version "1.0", unlike the insurance call.
				boolean isEncrypt = true;
				LPHttpClient.request(
						APIConstant.RECHARGE_ACCOUNT_OLD,
						postBody,
						ReChargeDialog.this.eventBus,
						isEncrypt,
						"1.0",
						new LPHttpClient.ResponseHandle() {

							@Override
							public void onSuccess(String result,
									Map<String, List<String>> headers) {
								try {
									response = RestUtil.parseAs(
											HttpResponse.class, result);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException e) {
							}
						});

				// A response that failed to parse counts as a failure.
				if (response == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Any failure, including an unexpected exception, returns -2.
				return -2;
			}catch (Exception e) {
                 return -2;
            }
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The spinner is hidden first, whatever the result.
			if (ReChargeDialog.this.dialog != null && ReChargeDialog.this.dialog.isShowing()) {
				ReChargeDialog.this.dialog.dismiss();
			}
			// There is no failure branch. On a failed recharge the dialog stays open with the
			// amount still entered.
			if (isOk(result, response)) {
                ToastUtils.showShort(mContext,response.msg);
				ReChargeDialog.this.eventBus.post(new UpdateAccountEvent());
				dismissSelf();
			}
		}

	}

}
