/*
 * Runs the courier's account screen: a pull-to-zoom scroll view whose header shows avatar, name,
 * bind tip and score, and whose content shows available balance, temporary credit notes and a
 * charge button. onCreateView injects views, builds the scroll view in initViews, then initData
 * either fills figures from the session cache when offline or starts the account and star/score
 * tasks through getData. Event-bus subscribers refresh the data, bind state, avatar and score.
 * GetMyAccountTask shares the accountRespone field between its background step and onPostExecute,
 * which caches the result under "my_account" for later offline use.
 */
package com.jd.o2o.lp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.MyAccountResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.StarBarStatusEvent;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAcountIconEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.task.AccountChargeTask;
import com.jd.o2o.lp.task.GetCardInfoTask;
import com.jd.o2o.lp.task.GetStarAndScoreTask;
import com.jd.o2o.lp.ui.CircleImageView;
import com.jd.o2o.lp.ui.RiseNumberTextView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 我的账户
 * 
 */
public class MyAccountFragment extends BaseFragment {
	/**
	 * All later view lookups go through scrollView.getRootView(), so views from the header and
	 * content layouts are found only after initViews has attached them.
	 */
	@InjectView
	PullToZoomScrollViewEx scrollView;
	/**
	 * Taken in onCreateView before initViews, which reads the display width from it.
	 */
	WindowManager wm;
	@InjectView
	TextView title;
	// 账户具体信息
	MyAccountResponse accountRespone;
	/**
	 * Replaced with a new task on every getData call.
	 */
	GetMyAccountTask accountTask;
	AccountChargeTask chargeTask;
	/**
	 * Sent as the leftAccount extra when the charge button opens the charge page.
	 */
	String walletAccmount = null;
	/**
	 * Looked up once in initViews and written by onStarBarStatusEvent.
	 */
	TextView tvScore;
	/**
	 * Holds the score from the latest StarBarStatusEvent and stays null until one arrives; passed
	 * to the points page as "score".
	 */
	private String totalScore;

	public static MyAccountFragment newInstance() {
		MyAccountFragment fragment = new MyAccountFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_account, container,
				false);
		// Must come before initViews, which uses the injected title and scrollView.
		Injector.injectInto(this, v);
		wm = getActivity().getWindowManager();
		// initViews must run before initData, because initData's initStatus and cache fill look up
		// views that initViews attaches to scrollView.
		initViews();
		initData();
		return v;
	}

	@OnClick(id = R.id.leftMenu)
	void clickMenuIcon() {
		// 点击按钮后向事件总线发送打开我的菜单的界面
		eventBus.post(new DisplayMenuEvent(MenuManager.MenuType.MINE));
	}

	@Subscribe
	public void onUpdateAccountEvent(UpdateAccountEvent event) {
		// Reloads both the account figures and the star/score data.
		getData();
	}

	private void getData() {
		// showLoading() returns a View that the task receives in its constructor.
		accountTask = new GetMyAccountTask(showLoading());
		AsyncTaskExecutor.executeAsyncTask(accountTask);
		// 获取星， 星值
		GetStarAndScoreTask getStarAndScoreTask = new GetStarAndScoreTask(
				getActivity(), eventBus);
		// Runs as a separate task, independent of accountTask.
		AsyncTaskExecutor.executeAsyncTask(getStarAndScoreTask);
	}

	@Subscribe
	public void onUpdateAccountStatusEvent(UpdateAccountStatusEvent event) {
		// initStatus is posted through mHandler instead of being called inside the subscriber, so
		// its view changes run on the handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				initStatus();
			}
		});

	}

	/**
	 * @discription 初始化view
	 */
	@SuppressLint("ResourceAsColor")
	void initViews() {
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.account_title);
		// 改变保持头像正方形
		View zoomView = LayoutInflater.from(mContext).inflate(
				R.layout.view_my_account_zoom, null, false);
		// 头部view
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.view_my_account_head, null, false);
		// 中间view
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.view_my_account_content, null, false);

		// Header width is the full display width and height is 180 dp converted to pixels.
		scrollView.setHeaderViewSize(wm.getDefaultDisplay().getWidth(),
				SAFUtils.dip2px(mContext, 180));
		scrollView.setZoomView(zoomView);
		scrollView.setHeaderView(headerView);
		scrollView.setScrollContentView(contentView);

		// 用户名
		if (StringUtils.isNotBlank(User.currentUser().deliveryManName)) {
			((TextView) scrollView.getRootView().findViewById(R.id.accountName))
					.setText(User.currentUser().deliveryManName);
		}
		// Cached so the score subscriber does not repeat the lookup.
		tvScore = (TextView) scrollView.getRootView().findViewById(R.id.tvScore);

		// 绑定银行卡片
		scrollView.getRootView().findViewById(R.id.accountBind)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click does nothing once the card is bound. Otherwise it disables
						// charging and fetches card info; initStatus enables charging again only
						// when isBind is true.
						if (!User.currentUser().isBind) {
							// 禁用充值点击按钮
							scrollView.getRootView()
									.findViewById(R.id.chargeBtn)
									.setEnabled(false);
							// 获取名片信息
							GetCardInfoTask cardInfoTask = new GetCardInfoTask(
									mContext, eventBus, router, false);
							AsyncTaskExecutor.executeAsyncTask(cardInfoTask);
							// 数据
							dataPoint4ClickEvent(MyAccountFragment.this, v,
									null, "clickAccountTip");
						}
					}
				});

		// 头像
		scrollView.getRootView().findViewById(R.id.accountHead)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 设置名片
						router.open("lp/work_card");
						// 数据
						dataPoint4ClickEvent(MyAccountFragment.this, v, null,
								"NameCard");
					}
				});

		// 充值按钮
		scrollView.getRootView().findViewById(R.id.chargeBtn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The Intent serves only as a carrier, and getExtras() hands the router a
						// Bundle holding leftAccount.
						Intent bundle = new Intent();
						bundle.putExtra("leftAccount", walletAccmount);
						// 点击跳转充值
						router.open("lp/credit_charge", mContext,
								bundle.getExtras());
					}
				});

		// 首页日历记录
		scrollView.getRootView()
				.findViewById(R.id.canUseTitleRL)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						router.open("lp/my_calendar");
					}
				});

		// 积分页面
		scrollView.getRootView()
				.findViewById(R.id.rlIntegrate)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The score may be null if no StarBarStatusEvent has arrived yet.
						Bundle extras = new Bundle();
						extras.putString("score", totalScore);
						router.open("lp/integrate", getActivity(), extras);
					}
				});
	}

	/**
	 * @discription 开始数字滚动动画
	 */
	void numberStart(float number) {
		((RiseNumberTextView) scrollView.getRootView().findViewById(
				R.id.canUseValue)).withNumber(number);
		((RiseNumberTextView) scrollView.getRootView().findViewById(
				R.id.canUseValue)).setDuration(3000);
		((RiseNumberTextView) scrollView.getRootView().findViewById(
				R.id.canUseValue)).start();
	}

	/**
	 * @discription 初始化数据
	 */
	void initData() {
		// Avatar and bind state are refreshed whether or not the network is up.
		initStatus();
		// 判断网络情况， 如果没网， 则去本地缓存
		if (!SAFUtils.checkNetworkStatus(mContext)
				&& app.session.get("my_account") != null) {
			// The cache is used only when offline and an entry exists. Being offline with no cache
			// still falls through to getData.
			MyAccountResponse.DataResult result = (MyAccountResponse.DataResult) app.session
					.get("my_account");
			// Commas are stripped before display and parsing, so "1,234.50" becomes "1234.50".
			if (result != null) {
				// 余额
				if (StringUtils.isNotBlank(result.available_amount)) {
					((TextView) scrollView.getRootView().findViewById(
							R.id.canUseValue)).setText(result.available_amount
							.replaceAll(",", ""));
				}
				// 是否使用过临时额度
				if (StringUtils.isNotBlank(result.use_temp_amount)
						&& Float.parseFloat(result.use_temp_amount.replaceAll(
								",", "")) > 0) {
					// The amount is printed through Float's string form, so "50" becomes "50.0"
					// and "1,200.5" becomes "1200.5".
					String text = "您已经使用"
							+ Float.parseFloat(result.use_temp_amount
									.replaceAll(",", "")) + "元的临时额度，请尽快补足";
					((TextView) scrollView.getRootView().findViewById(
							R.id.usedTempValue)).setVisibility(View.VISIBLE);
					((TextView) scrollView.getRootView().findViewById(
							R.id.usedTempValue)).setText(text);
				} else {
					((TextView) scrollView.getRootView().findViewById(
							R.id.usedTempValue)).setVisibility(View.GONE);
				}
				// 临时额度
				if (StringUtils.isNotBlank(result.temp_amount)) {
					// Same parsing as above, so a temp_amount of "300" is shown as 300.0 元.
					String text = "4.您当前的临时额度为"
							+ Float.parseFloat(result.temp_amount.replaceAll(
									",", "")) + "元";
					((TextView) scrollView.getRootView().findViewById(
							R.id.tempAccountValue)).setText(text);
				}
			}
		} else {
			// Also reached when online, so a live request replaces any cached figures.
			getData();
		}

	}

	/**
	 * @discription 初始化头像和绑定状态
	 */
	void initStatus() {
		// 头像
		if (StringUtils.isNotBlank(User.currentUser().picUrl)) {
			// When picUrl is blank the avatar keeps whatever the layout shows.
			app.imageLoader.displayImage(User.currentUser().picUrl,
					(CircleImageView) scrollView.getRootView().findViewById(
							R.id.accountHead));
		}

		// 判断绑定状态
		if (User.currentUser().isBind) {
			((TextView) scrollView.getRootView().findViewById(R.id.accountBind))
					.setVisibility(View.GONE);
			// 启用充值点击按钮
			scrollView.getRootView().findViewById(R.id.chargeBtn)
					.setEnabled(true);
		} else {
			((TextView) scrollView.getRootView().findViewById(R.id.accountBind))
					.setVisibility(View.VISIBLE);
			// 禁用充值点击按钮
			scrollView.getRootView().findViewById(R.id.chargeBtn)
					.setEnabled(false);
		}
	}

	@Subscribe
	public void onUpdateAcountIconEvent(UpdateAcountIconEvent event) {
		// Unlike initStatus, this reloads the avatar without checking picUrl for blank.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 重置头像
				app.imageLoader
						.displayImage(
								User.currentUser().picUrl,
								(CircleImageView) scrollView.getRootView()
										.findViewById(R.id.accountHead));
			}
		});

	}

	/**
	 * Thin wrapper so other callers can show the fragment's loading indicator.
	 */
	public void showLoadingDialog() {

		showLoading();

	}

	/**
	 * Counterpart to showLoadingDialog.
	 */
	public void dismissLoadingDialog() {
		dismissDialog();
	}

	// 显示结果
	class GetMyAccountTask extends BaseAsyncTask<String, String[], Integer> {

		/**
		 * The given View is handed to BaseAsyncTask as its loading indicator.
		 */
		public GetMyAccountTask(View showLoading) {
			super(showLoading);
		}

		@Override
		protected Integer onExecute(String... arg0) {
			// Cleared first so a response from an earlier run cannot be mistaken for this one.
			accountRespone = null;

			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				UrlBuilder builder = new UrlBuilder(
						APIConstant.CHECK_MY_ACCOUNT);
				// The null check after this call treats accountRespone as set by the time request
				// returns, and both callbacks run inside it.
				LPHttpClient.request(APIConstant.CHECK_MY_ACCOUNT,
						postBody, eventBus, true, "1.1",
						new LPHttpClient.ResponseHandle() {

							@Override
							public void onSuccess(String result,
									Map<String, List<String>> headers) {
								// A parse failure leaves accountRespone null, which the check
								// below turns into the failure code.
								try {
									accountRespone = RestUtil.parseAs(
											MyAccountResponse.class, result);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException e) {

							}

						});

				// 请求结果不对
				if (accountRespone == null) {
					// Routes a missing response into the IOException branch.
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				// The task returns -2 for failure and 0 for success.
				return 0 - 2;
			} catch (Exception e) {
				// Any other exception also yields -2, without a stack trace.
				return 0 - 2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The figures are applied only when isOk accepts the response and its result block is
			// present.
			if (isOk(result, accountRespone)
					&& accountRespone.result != null) {
				// This is the cache entry that initData reads when there is no network.
				app.session.put("my_account", accountRespone.result);// 本地缓存
				// 余额
				if (StringUtils.isNotBlank(accountRespone.result.available_amount)) {
					((TextView) scrollView.getRootView().findViewById(
							R.id.canUseValue)).setText(accountRespone.result.available_amount
							.replaceAll(",", ""));
				}

				// 是否使用过临时额度
				if (StringUtils.isNotBlank(accountRespone.result.use_temp_amount)
						&& Float.parseFloat(accountRespone.result.use_temp_amount
								.replaceAll(",", "")) > 0) {
					// Built the same way as the offline text in initData, e.g. "20" gives 20.0 元.
					String text = "您已经使用"
							+ Float.parseFloat(accountRespone.result.use_temp_amount
									.replaceAll(",", "")) + "元的临时额度，请尽快补足";
					((TextView) scrollView.getRootView().findViewById(
							R.id.usedTempValue)).setVisibility(View.VISIBLE);
					((TextView) scrollView.getRootView().findViewById(
							R.id.usedTempValue)).setText(text);
				} else {
					((TextView) scrollView.getRootView().findViewById(
							R.id.usedTempValue)).setVisibility(View.GONE);
				}
				// 临时额度
				if (StringUtils.isNotBlank(accountRespone.result.temp_amount)) {
					// The temporary credit line follows the same comma stripping and float
					// formatting.
					String text = "4.您当前的临时额度为"
							+ Float.parseFloat(accountRespone.result.temp_amount
									.replaceAll(",", "")) + "元";
					((TextView) scrollView.getRootView().findViewById(
							R.id.tempAccountValue)).setText(text);
				}
			}else if(accountRespone != null && accountRespone.code.equals("407")){
				// On code "407" the server message is shown as a toast and the screen figures are
				// left unchanged.
				toast(accountRespone.msg);
			}
		}

	}

	@Subscribe
	public void onStarBarStatusEvent(StarBarStatusEvent event) {
		// The score is kept for the points page as well as displayed.
		totalScore = event.getScore();
		// A blank score shows "0分"; otherwise the unit is appended, so "85" becomes "85分".
		tvScore.setText(StringUtils.isNotBlank(totalScore) ? totalScore + "分"
				: "0分");
	}
}
