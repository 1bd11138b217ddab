/*
 * An account screen that puts a header, a zoom view and a content layout into a pull-to-zoom
 * scroll view, shows whether the current user is bound, and fills in the balance fields. In
 * onCreate, initViews attaches the layouts, wires the click handlers and applies the configured
 * labels. Then initData shows the session's cached "my_account" data when there is no network, and
 * starts the account fetch and the star/score fetch. GetMyAccountTask parses the response into the
 * shared field accountRespone, and onPostExecute caches it in the session and writes it to the
 * views. Event-bus subscribers re-fetch the account or refresh the status, avatar and score.
 */
package com.jd.o2o.lp.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.MyAccountResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.StarBarStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAcountIconEvent;
import com.jd.o2o.lp.fragment.MyAccountFragment;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.task.AccountChargeTask;
import com.jd.o2o.lp.task.GetCardInfoTask;
import com.jd.o2o.lp.task.GetStarAndScoreTask;
import com.jd.o2o.lp.ui.CircularImage;
import com.jd.o2o.lp.ui.dialog.ReChargeDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MyAccountOldActivity extends BaseActivity {
	//初始化一级父控件
	@InjectView
	RelativeLayout headLayout;
	@InjectView
	TextView title;
	@InjectView
	ImageView menuIcon;
	@InjectView
	PullToZoomScrollViewEx scrollView;
	/**
	 * Found in the content view and hidden in initViews; only onPostExecute can show it again,
	 * when the server's disPlay is "1".
	 */
	RelativeLayout creditAmountLayout;
	/**
	 * Replaced by a new task on each charge click from a bound user.
	 */
	AccountChargeTask chargeTask;
	TextView tvScore;
	/**
	 * Builds a MyAccountFragment with no arguments; it does not create this activity.
	 */
	public static MyAccountFragment newInstance() {
		MyAccountFragment fragment = new MyAccountFragment();
		return fragment;
	}
	/**
	 * Last score from StarBarStatusEvent, passed to the integrate page under "score"; it stays
	 * null until that event arrives.
	 */
	private String totalScore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_my_account_old);

		// initViews must run first, because initData writes into views that exist only after
		// initViews has attached the layouts to scrollView.
		initViews();
		initData();
	}

	@OnClick(id = R.id.menuIcon)
	void clickMenuIcon() {
		finish();
	}

	@Subscribe
	public void onUpdateAccountEvent(UpdateAccountEvent event) {
		// Each update event starts a new fetch and overwrites the reference; an earlier task is
		// not cancelled.
		accountTask = new GetMyAccountTask();
		AsyncTaskExecutor.executeAsyncTask(accountTask);
	}

	@Subscribe
	public void onUpdateAccountStatusEvent(UpdateAccountStatusEvent event) {
		// initStatus runs later through mHandler instead of inside the subscriber, so the views
		// are touched from the handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				initStatus();
			}
		});
	}

	GetMyAccountTask accountTask;

	void initViews() {
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.account_title);
		//获取所有布局
		View headView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_head_old, null, false);
		View zoomView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_zoom_old, null, false);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_content_old, null, false);

		creditAmountLayout = (RelativeLayout) contentView.findViewById(R.id.creditAmountLayout);
		creditAmountLayout.setVisibility(View.GONE);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);

		// This must follow the three set calls, because initStatus looks its views up through
		// getPullRootView.
		initStatus();

		//账户名显示
		if(StringUtils.isNotBlank(User.currentUser().deliveryManName)) {
			((TextView)scrollView.getPullRootView().findViewById(R.id.accountName)).setText(User.currentUser().deliveryManName);
		}

		// 未认证顶部布局点击
		scrollView.getPullRootView().findViewById(R.id.accountTip)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tip only reacts for an unbound user; initStatus hides it once the
						// user is bound.
						if (!User.currentUser().isBind) {
							GetCardInfoTask cardInfoTask = new GetCardInfoTask(mContext, eventBus, router, false);
							AsyncTaskExecutor.executeAsyncTask(cardInfoTask);
							dataPoint4ClickEvent(MyAccountOldActivity.this,v,null,"clickAccountTip");
						}
					}
				});

		// 名片点击布局
		scrollView.getPullRootView().findViewById(R.id.icon_root)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						router.open("lp/work_card");
						dataPoint4ClickEvent(MyAccountOldActivity.this,v,null,"NameCard");
					}
				});

		//充值
		scrollView.getPullRootView().findViewById(R.id.chargeBtn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An unbound user sees the forbidden background from initStatus, and a
						// click does nothing.
						if (User.currentUser().isBind){
							chargeTask = new AccountChargeTask(showLoading(), mContext, eventBus);
							AsyncTaskExecutor.executeAsyncTask(chargeTask);
							dataPoint4ClickEvent(MyAccountOldActivity.this,v,null,"Recharge");

						}
					}
				});
		// Looked up once and reused by onStarBarStatusEvent.
		tvScore = (TextView)scrollView.getRootView().findViewById(R.id.tvScore);
		//授信额度充值
		scrollView.getPullRootView().findViewById(R.id.creditBtn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the DataResult cached in the session under "my_account" by
						// GetMyAccountTask and passes its recharge text to the dialog.
						MyAccountResponse.DataResult result = (MyAccountResponse.DataResult) app.session.get("my_account");
						ReChargeDialog dialog = new ReChargeDialog(MyAccountOldActivity.this,
								R.style.CustomDialog,result.recharge,eventBus);
						dialog.show();
						dataPoint4ClickEvent(MyAccountOldActivity.this,v,null,"Recharge");
					}
				});
		scrollView.getRootView().findViewById(R.id.rlIntegrate).setOnClickListener(new View.OnClickListener() {
			//积分攻略
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("score", totalScore);
				router.open("lp/integrate", mContext, bundle);
			}
		});

		// Each server-configured text replaces its label only when it is non-blank; otherwise the
		// layout's text stays.
		Constant.AppText appText = Constant.getAppTexts();
		if (StringUtils.isNotBlank(appText.creditAmount)) {
			((TextView) scrollView.getPullRootView().findViewById(R.id.creditAmountTilte)).setText(appText.creditAmount);
		}
		if (StringUtils.isNotBlank(appText.accountAmount)) {
			((TextView) scrollView.getPullRootView().findViewById(R.id.remainTitle)).setText(appText.accountAmount);
		}

		if (StringUtils.isNotBlank(appText.frozenAmount)) {
			((TextView) scrollView.getPullRootView().findViewById(R.id.freezedTitle)).setText(appText.frozenAmount);
		}

		if (StringUtils.isNotBlank(appText.cashDeposit)) {
			((TextView) scrollView.getPullRootView().findViewById(R.id.promiseTitle)).setText(appText.cashDeposit);
		}

		if (StringUtils.isNotBlank(appText.recharge)) {
			((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setText(appText.recharge);
		}
	}

	/**
	 * 初始化状态
	 */
	void initStatus() {
		// The avatar is loaded only for a non-blank URL, so the layout's default image stays
		// otherwise.
		if (StringUtils.isNotBlank(User.currentUser().picUrl)) {
			app.imageLoader.displayImage(User.currentUser().picUrl,
					(CircularImage)scrollView.getPullRootView().findViewById(R.id.icon));
		}

		// The bound state picks the badge icons, hides or shows the underlined tip, and picks the
		// charge button background.
		if (User.currentUser().isBind){
			((ImageView)scrollView.getPullRootView().findViewById(R.id.icon_up)).setImageResource(R.mipmap.authenticated_icon_up);
			((ImageView)scrollView.getPullRootView().findViewById(R.id.icon_down)).setImageResource(R.mipmap.authenticated_icon_down);
			//未认证提示
			((TextView)scrollView.getPullRootView().findViewById(R.id.accountTip)).setVisibility(View.GONE);
			//充值按钮
			((TextView)scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setBackgroundResource(R.drawable.background_charge);
		} else {
			((ImageView)scrollView.getPullRootView().findViewById(R.id.icon_up)).setImageResource(R.mipmap.unauthenticated_icon_up);
			((ImageView)scrollView.getPullRootView().findViewById(R.id.icon_down)).setImageResource(R.mipmap.unauthenticated_icon_down);
			((TextView)scrollView.getPullRootView().findViewById(R.id.accountTip)).setVisibility(View.VISIBLE);
			((TextView)scrollView.getPullRootView().findViewById(R.id.accountTip)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			((TextView)scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setBackgroundResource(R.drawable.background_charge_forbid);
		}
	}

	@Subscribe
	public void onUpdateAcountIconEvent(UpdateAcountIconEvent event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike initStatus, this loads the URL without a blank check.
				app.imageLoader.displayImage(User.currentUser().picUrl,
						(CircularImage)scrollView.getPullRootView().findViewById(R.id.icon));
			}
		});
	}

	void initData() {
		//网络不正常时，如果，session中已经有了my_account数据，回显一下
		if (!SAFUtils.checkNetworkStatus(mContext) && app.session.get("my_account") != null) {
			MyAccountResponse.DataResult result = (MyAccountResponse.DataResult) app.session.get("my_account");
			if (StringUtils.isNotBlank(result.creditAmount)) {
				// Commas are stripped in place on the cached object, e.g. "1,200.50" is shown and
				// kept as "1200.50".
				if (result.creditAmount.contains(",")) {
					result.creditAmount = result.creditAmount.replace(",", "");
				}
				((TextView)scrollView.getPullRootView().findViewById(R.id.creditAmountValue)).setText(result.creditAmount);
			}

			if (StringUtils.isNotBlank(result.cash_deposit)) {
				((TextView)scrollView.getPullRootView().findViewById(R.id.promiseValue)).setText(result.cash_deposit);
			}

			if (StringUtils.isNotBlank(result.frozen_amount)) {
				((TextView)scrollView.getPullRootView().findViewById(R.id.freezedValue)).setText(result.frozen_amount);
			}

			if (StringUtils.isNotBlank(result.account_amount)) {
				((TextView)scrollView.getPullRootView().findViewById(R.id.remainValue)).setText(result.account_amount);
			}


			if (StringUtils.isNotBlank(result.balance_description)) {
				((TextView)scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setText(result.balance_description);
			}
			
			// creditBtn is shown only when recharge text exists, and hidden when it is blank.
			if (StringUtils.isNotBlank(result.recharge)) {
				((TextView)scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.VISIBLE);
				((TextView)scrollView.getPullRootView().findViewById(R.id.creditBtn)).setText(result.recharge);
			} else{
				((TextView)scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.GONE);
			}
			

		}

		// The fetch is started even when offline, so a successful response later replaces the
		// cached values.
		accountTask = new GetMyAccountTask();
		AsyncTaskExecutor.executeAsyncTask(accountTask);

        GetStarAndScoreTask getStarAndScoreTask = new GetStarAndScoreTask(mContext,eventBus);
		AsyncTaskExecutor.executeAsyncTask(getStarAndScoreTask);

	}

	@Subscribe
	public void onStarBarStatusEvent(StarBarStatusEvent event){
		totalScore = event.getScore();
		// A score of "35" shows as "35分"; a blank or null score shows "0分".
		tvScore.setText(StringUtils.isNotBlank(totalScore) ? totalScore+"分" : "0分");
	}

	/**
	 * Written by the background onExecute and read by onPostExecute.
	 */
	MyAccountResponse accountRespone;

	/**
	 * Fetches the account for the current deliveryManId and returns 0 on success and -2 on any
	 * failure.
	 */
	class GetMyAccountTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... params) {
			// Reset first, so a response left from an earlier run is not taken as this run's
			// success.
			accountRespone = null;
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				// The null check after this call sees a response only if onSuccess has already run
				// by the time request returns.
				LPHttpClient.request(APIConstant.CHECK_MY_ACCOUNT_OLD, postBody, eventBus,true,"1.1",new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							L.e("content"+content);
							// A parse failure leaves accountRespone null, which the check below
							// turns into -2.
							accountRespone = RestUtil.parseAs(MyAccountResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(RestException exception) {

					}
				});

				if (accountRespone == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The IOException path and the catch-all both report -2; only a non-null response
				// gets past the check to return 0.
				return -2;
			} catch (Exception e) {
				return -2;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			//数据加载成功时缓存并显示
			if (isOk(result, accountRespone) && accountRespone.result != null) {
				// This cached copy is what initData shows when offline and what the credit dialog
				// reads.
				app.session.put("my_account", accountRespone.result);

				if (StringUtils.isNotBlank(accountRespone.result.creditAmount)) {
					if (accountRespone.result.creditAmount.contains(",")) {
						accountRespone.result.creditAmount = accountRespone.result.creditAmount.replace(",", "");
					}
					((TextView)scrollView.getPullRootView().findViewById(R.id.creditAmountValue)).setText(accountRespone.result.creditAmount);
				}

				if (StringUtils.isNotBlank(accountRespone.result.cash_deposit)) {
					((TextView)scrollView.getPullRootView().findViewById(R.id.promiseValue)).setText(accountRespone.result.cash_deposit);
				}

				if (StringUtils.isNotBlank(accountRespone.result.frozen_amount)) {
					((TextView)scrollView.getPullRootView().findViewById(R.id.freezedValue)).setText(accountRespone.result.frozen_amount);
				}

				if (StringUtils.isNotBlank(accountRespone.result.account_amount)) {
					((TextView)scrollView.getPullRootView().findViewById(R.id.remainValue)).setText(accountRespone.result.account_amount);
				}


				if (StringUtils.isNotBlank(accountRespone.result.balance_description)) {
					((TextView)scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setText(accountRespone.result.balance_description);
				}

				if (StringUtils.isNotBlank(accountRespone.result.recharge)) {
					((TextView)scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.VISIBLE);
					((TextView)scrollView.getPullRootView().findViewById(R.id.creditBtn)).setText(accountRespone.result.recharge);
				} else{
					((TextView)scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.GONE);
				}


				// Only "1" makes the credit layout visible; any other value leaves its current
				// visibility unchanged.
				if (StringUtils.isNotBlank(accountRespone.result.disPlay)) {
					if ("1".equals(accountRespone.result.disPlay)) {
						creditAmountLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * A public wrapper for the base class's showLoading.
	 */
	public void showLoadingDialog(){

		showLoading();
	}
	/**
	 * A public wrapper for the base class's dismissDialog.
	 */
	public void dismissLoadingDialog(){
		dismissDialog();
	}

}
