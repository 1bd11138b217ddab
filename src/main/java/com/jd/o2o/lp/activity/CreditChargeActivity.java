/*
 * Lets the user enter a whole-number amount to add to their wallet, shows the cached balance, and
 * works out how much must actually be paid (entered amount minus balance). A text watcher
 * re-checks the input on every edit and enables the confirm button only while every check passes.
 * Clicking it runs ChargeAccountTask in the background, which posts the user id and amount. A
 * parsed reply triggers UpdateAccountEvent, then either opens a web page from the returned URL or
 * shows the server message, and closes the activity.
 */
package com.jd.o2o.lp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.MyAccountResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.WalletChargeResponse;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.ui.ClearEditText;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 钱包充值界面
 *
 */
public class CreditChargeActivity extends BaseActivity {
	@InjectView
	TextView title, chargeBtn, remainAccount;
	@InjectView
	ClearEditText inputAccount;
	@InjectView
	EditText shouldAccount;
	String walletAmount = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		initView();
	}

	void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("充值");
		// The balance comes from the account object cached in the session under "my_account".
		// Commas are stripped so that the later Float.parseFloat calls on remainAccount can read
		// it, e.g. "1,234.50" becomes "1234.50". If the stripped value is blank, remainAccount
		// keeps its layout text.
		MyAccountResponse.DataResult accountResult = (MyAccountResponse.DataResult) app.session.get("my_account");
		if (accountResult != null) {
			String  wallet_amount=accountResult.wallet_amount.replaceAll(",","");
			if (StringUtils.isNotBlank(wallet_amount)) {

				remainAccount.setText( wallet_amount);
			}
		} else {
			remainAccount.setText("0.00");
		}

		// The button starts disabled and only the watcher below can enable it.
		chargeBtn.setBackgroundResource(R.drawable.background_charge_forbid);
		chargeBtn.setEnabled(false);
		inputAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The checks run in order and only the first failing branch applies. Any failure
				// leaves isCheckOk false, so the button ends up disabled.
				boolean isCheckOk = true;
				if (StringUtils.isEmpty(inputAccount.getText().toString())) {
					chargeBtn.setText("确认额度充值");
					chargeBtn.setBackgroundResource(R.drawable.background_charge_forbid);
					chargeBtn.setEnabled(false);
					isCheckOk = false;
				} else if (!StringUtils.isNumber(inputAccount.getText().toString())) {
					isCheckOk = false;
					toast("请输入正整数数字!");
					chargeBtn.setBackgroundResource(R.drawable.background_charge_forbid);
					chargeBtn.setEnabled(false);
				} else if (inputAccount.getText().toString().trim().length() > 0 &&  Double.parseDouble(inputAccount.getText().toString()) > 10000) {
					isCheckOk = false;
					toast("每次充值金额不可超过1万元，请重新输入");
					chargeBtn.setBackgroundResource(R.drawable.background_charge_forbid);
					chargeBtn.setEnabled(false);
				} else if (!StringUtils.isEmpty(inputAccount.getText().toString()) && Float.parseFloat(inputAccount.getText().toString()) - Float.parseFloat(remainAccount.getText().toString()) > 3000) {
					shouldAccount.setText(String.valueOf(Float.parseFloat(inputAccount.getText().toString()) - Float.parseFloat(remainAccount.getText().toString())));
					isCheckOk = false;
					toast("应付金额不能超过3000");
					chargeBtn.setBackgroundResource(R.drawable.background_charge_forbid);
					chargeBtn.setEnabled(false);
				}
				// The payable amount is shown whether or not the checks passed, to two decimals,
				// e.g. 500 with balance 120.50 shows 379.50. An input at or below the balance
				// shows 0.00.
				if (!StringUtils.isEmpty(inputAccount.getText().toString()) && Float.parseFloat(inputAccount.getText().toString()) > Float.parseFloat(remainAccount.getText().toString())) {
					double count = Double.parseDouble(inputAccount.getText().toString()) - Double.parseDouble(remainAccount.getText().toString());
					shouldAccount.setText(String.format("%.2f", count));
				} else {
					shouldAccount.setText("0.00");
				}

				if (isCheckOk) {
					chargeBtn.setBackgroundResource(R.drawable.background_charge);
					chargeBtn.setEnabled(true);
				} else {
					chargeBtn.setBackgroundResource(R.drawable.background_charge_forbid);
					chargeBtn.setEnabled(false);
				}

			}
		});

	}

	@OnClick(id = R.id.chargeBtn)
	void clickChargeBtn() {
		doCharge();
	}

	@OnClick(id = R.id.ivLeft)
	void clickMenuIcon() {
		SAFUtils.hideSoftInputFromWindow(mContext, inputAccount);
		finish();
	}

	void doCharge() {
		// Passing true makes the task show the loading view before the request and dismiss it
		// afterwards.
		ChargeAccountTask accountTask = new ChargeAccountTask(true);
		AsyncTaskExecutor.executeAsyncTask(accountTask);
	}

	class ChargeAccountTask extends BaseAsyncTask<String, String[], Integer> {
		private boolean show = false;
		private WalletChargeResponse chargeResponse;

		public ChargeAccountTask(boolean show) {
			this.show = show;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (show) {
				CreditChargeActivity.this.showLoading();
			}
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				// parseInt accepts only whole numbers, so input such as "10.5" throws. The generic
				// catch then returns -2, chargeResponse stays null and the user sees the network
				// error toast.
				postBody.put("tradeAmount", Integer.parseInt(inputAccount.getText().toString()));
				LPHttpClient.request(APIConstant.RECHARGE_ACCOUNT, postBody, eventBus, true, "1.1", new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							// If parsing fails, chargeResponse stays null and the check after the
							// request turns this into -2.
							chargeResponse = RestUtil.parseAs(WalletChargeResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {
					}
				});
				if (chargeResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (show) {
				CreditChargeActivity.this.dismissDialog();
			}
			// The integer result is not consulted here; success is decided only by whether a
			// response was parsed.
			if (chargeResponse != null) {
				eventBus.post(new UpdateAccountEvent());
				// Code "301" with a non-empty result treats result as a URL. It opens the
				// "lp/h5_reorcharge" route as a GET page, with the extras collected on an Intent
				// and handed over as its Bundle.
				if (chargeResponse.code.equals("301") && StringUtils.isNotEmpty(chargeResponse.result)) {
					Intent i = new Intent();
					i.putExtra("h5post", false);
					i.putExtra("h5get", true);
					i.putExtra("h5url", chargeResponse.result);
					i.putExtra("isFirstRegUser", false);
					i.putExtra("title", "京东钱包充值");
					String uri = "lp/h5_reorcharge";
					router.open(uri, mContext, i.getExtras());
				} else if (StringUtils.isNotEmpty(chargeResponse.msg)) {
					toast(chargeResponse.msg);
				}
				// The screen closes after any parsed response, whether it redirected or only
				// showed a message.
				finish();
			} else {
				toast("网络异常!");
			}
		}
	}

}
