/*
 * Shows one delivery order from an OrderDetailResponse handed in through the fragment arguments,
 * and lets the courier act on it. onCreateView binds the views, reads the arguments in initData
 * and fills the screen in setDatas, which also sets the shared order field that every click
 * handler and background task reads. Which buttons appear depends on the task status, the cancel
 * deadline and a server switch. Each action (cancel, pick-up scan, delivery) runs as a
 * BaseAsyncTask that posts a JSON body to a server endpoint and shows the reply as a toast. Most
 * tasks then post refresh events on eventBus. The fields isMark and distance are set by
 * checkDistance and its confirm dialog before the delivery tasks send them.
 */
package com.jd.o2o.lp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.JodaUtils;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.OrderDetailTitleAdapter;
import com.jd.o2o.lp.adapter.OrderGoodAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.EndTaskResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.OrderDetailResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.EndTaskEvent;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.RefreshAlreadyEvent;
import com.jd.o2o.lp.domain.event.RefreshOrderDetailEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.ui.HorizontalListView;
import com.jd.o2o.lp.ui.MyInnerListView;
import com.jd.o2o.lp.ui.dialog.CommonDialog;
import com.jd.o2o.lp.ui.dialog.MatchTakeCodeDialog;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderDetailFragment extends BaseFragment {

	/**
	 * DELIVERY_ORDER is the Bundle key that newInstance writes and initData reads for the
	 * serialized response.
	 */
	public static final String DELIVERY_ORDER = "deliveryOrder";
	public static final String DELIVERY_ORDER_ID = "deliveryOrderId";
	public static final String DELIVERY_ORDER_NO = "deliveryOrderNo";
	public static final String TASK_ID = "taskId";
	public static final String TASK_NO = "taskNo";
	public static final String SOURCE_ID = "sourceSysId";
	public static final String SRC_ORDER_NO = "srcOrderNo";
	public static final String DELIVERY_BILL_NO = "deliveryBillNo";
	public static final String CITY_ID = "cityId";

	public final int FAIL_TAG = 1, INPUT_TAG = 3;

	/**
	 * Filled by Injector.injectInto in onCreateView, so they are null until then and setDatas must
	 * not run earlier.
	 */
	@InjectView
	private TextView mCancel, mGrabOrder, mRevertion, mIncomePredict,
			mTimePredict;

	@InjectView
	private TextView mOrderId, mDeliveryId, mShopName, mShopAddress, mBuyerName,
			mBuyerAddress, mBuyerPay, mMoney, mNums, mRemark, mOrderNo,
			mShopGet;
	@InjectView
	private LinearLayout mRootRemark, mRootBtn, mRootEnd, mRootGet;
	@InjectView
	private MyInnerListView mGoodsList;

	@InjectView
	private HorizontalListView mTitleList;

	@InjectView
	private LinearLayout mTitleRoot;
	@InjectView
	private ScrollView mScrollView;
	private OrderGoodAdapter goodAdapter;
	private OrderDetailTitleAdapter detailTitleAdapter;

	/**
	 * Read from the arguments by initData; setDatas takes switchFlag and foot.opt from it.
	 */
	OrderDetailResponse response;
	/**
	 * Null until setDatas finds a deliveryTask; clickCancel, clickRevertion and onActivityResult
	 * check it before starting a task, and the tasks read its ids from a background thread.
	 */
	private OrderDetailResponse.OrderData order;
	private OrderDetailResponse.OrderDetail orderDetail;

	/**
	 * Each of these dialogs is built on first use and reused afterwards.
	 */
	private MatchTakeCodeDialog matchTakeCodeDialog;
	private CountDownTimer timer;
	private CommonDialog dialog;
	private EndSuccessTask endSuccessTask;

	/**
	 * Set only in checkDistance when a location is in the session; EndSuccessTask sends it as is,
	 * so without a location the previous value (initially 0) goes out.
	 */
	private float distance;
	/**
	 * 0 or 1: checkDistance resets it to 0, confirming the out-of-range dialog sets it to 1, and a
	 * successful EndFailToSuccessTask clears it again.
	 */
	private int isMark;

	/**
	 * Order id last picked in the title strip; it is carried by the RefreshOrderDetailEvent posted
	 * on that click.
	 */
	private long deliveryOrderId;

	/**
	 * 新建一个OrderDetailFragment
	 */
	public static OrderDetailFragment newInstance(
			OrderDetailResponse response) {
		// The response goes into the arguments Bundle, which the framework keeps when it recreates
		// the fragment, so initData can read it back.
		OrderDetailFragment fragment = new OrderDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(DELIVERY_ORDER, response);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_order_detail, container, false);
		// Views must be bound before setDatas writes to them.
		Injector.injectInto(this, v);
		initData();
		// Assumes initData found arguments; without them response is null here.
		setDatas(response.switchFlag, response.foot.opt);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only reassigns response and orderDetail; the views and order change only when setDatas
		// runs again.
		initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// parseActivityResult returns null for request codes other than the scanner's, and a
		// cancelled scan gives blank contents; both are ignored, and otherwise the scanned text
		// becomes the barCode of GetFailToSuccessTask.
		IntentResult result = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);
		if (result != null && order != null
				&& StringUtils.isNotBlank(result.getContents()))
			AsyncTaskExecutor.executeAsyncTask(new GetFailToSuccessTask(
					result.getContents()));
	}

	/**
	 * Without arguments the previous response and orderDetail are kept.
	 */
	private void initData() {
		if (getArguments() != null) {
			response = (OrderDetailResponse) getArguments().getSerializable(
					DELIVERY_ORDER);
			orderDetail = response.result;
		}
	}

	/**
	 * 刷新取消按钮的文字
	 */
	private void waitingCancel(long cancelLeft) {
		// Any earlier timer is cancelled, and every call builds and starts a new one with the
		// given cancelLeft.
		if (timer != null) {
			timer.cancel();
		}
		// Ticks every second from cancelLeft; for cancelLeft 95500 the first tick shows "取消(95)s"
		// because of integer division, and the button is hidden when time runs out.
		timer = new CountDownTimer(cancelLeft, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mCancel.setText("取消(" + millisUntilFinished / 1000 + ")s");
			}

			@Override
			public void onFinish() {
				mCancel.setVisibility(View.GONE);
			}
		};
		timer.start();
	}

	/**
	 * 隐藏显示按钮
	 */
	private void btnByStatus(int taskStatus) {
		// All three containers are hidden first so at most one shows; statuses other than 10, 20
		// and 30, such as 25 and 35, show none of them and rely on mRevertion instead.
		mRootGet.setVisibility(View.GONE);
		mRootEnd.setVisibility(View.GONE);
		mGrabOrder.setVisibility(View.GONE);
		switch (taskStatus) {
		case 10:
			mGrabOrder.setVisibility(View.VISIBLE);
			break;
		case 20:
			mRootGet.setVisibility(View.VISIBLE);
			break;
		case 30:
			mRootEnd.setVisibility(View.VISIBLE);
			break;
		default:
			mRootGet.setVisibility(View.GONE);
			mRootEnd.setVisibility(View.GONE);
			mGrabOrder.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 取消订单
	 */
	@OnClick(id = R.id.cancel, after = "pointClickData")
	public void clickCancel() {
		// Does nothing until setDatas has set order.
		if (order != null)
			AsyncTaskExecutor.executeAsyncTask(new CancelTask());
	}

	/**
	 * 未送达订单点击完成，或者取货
	 */
	@OnClick(id = R.id.revertion, after = "pointClickData")
	void clickRevertion() {
		// Status 25 opens the scanner and status 35 goes through the distance check; other
		// statuses do nothing.
		if (order != null) {
			if (order.taskStatus == 25)
				scanCode();
			else if (order.taskStatus == 35)
				checkDistance();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the countdown so it no longer writes to mCancel once the view is gone; nulling it
		// keeps waitingCancel from cancelling it again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 调用二维码扫描
	 */
	private void scanCode() {
		// Launched through the fragment's startActivityForResult with
		// IntentIntegrator.REQUEST_CODE, so the result arrives in onActivityResult above.
		IntentIntegrator integrator = new IntentIntegrator(getActivity());
		integrator.setCaptureActivity(ZxingBarcodeScanActivity.class);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setOrientationLocked(false);
		Intent intent = integrator.createScanIntent();
		intent.putExtra("isFromMainFragment", false);
		startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
	}

	/**
	 * 校验距离，是否需要进行标记
	 */
	private void checkDistance() {
		// isMark is cleared each time so a confirmation applies only to the current attempt.
		isMark = 0;
		if (null != app.session.get("gps_cur_location")) {
			BDLocation location = (BDLocation) app.session
					.get("gps_cur_location");
			if (null != location) {
				// Example: if the limit were 500 and distance came out 850, the confirm dialog
				// opens instead of ending the task; with no location in the session the task ends
				// without a check.
				distance = AppUtils.distanceBetween(location.getLatitude(),
						location.getLongitude(), order.buyerLatitude,
						order.buyerLongitude);
				if (distance > Constant.getSubmitDistance()) {
					showCheckDialog();
					return;
				}
			}
		}
		successEnd();
	}

	/**
	 * 距离超出时确认是否继续妥投
	 */
	private void showCheckDialog() {
		// Listeners are attached once; confirming sets isMark to 1 before successEnd so the
		// delivery task sends the mark.
		if (dialog == null) {
			dialog = CommonDialog.create(mContext, "提示",
					Constant.getSubmitDistanceMsg());
			dialog.setPositiveButton("确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							isMark = 1;
							successEnd();
						}
					});
			dialog.setNegativeButton("取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}
		dialog.show();
	}

	/**
	 * With isNeedVerify the code dialog opens first; onEndTaskEvent later hands an EndTaskEvent's
	 * verifyCode to endTaskSuccess. The dialog is given eventBus.
	 */
	private void successEnd() {
		if (order.isNeedVerify)
			showEndCodeDialog();
		else
			endTaskSuccess(null);
	}

	/**
	 * 送达/妥投失败完成
	 */
	public void endTaskSuccess(String verifyCode) {
		// Status 35 uses the END_FAIL_TASK_TO_SUCCESS endpoint; any other status, which can arrive
		// through onEndTaskEvent, uses END_TASK_SUCCESS.
		if (order.taskStatus == 35) {
			AsyncTaskExecutor.executeAsyncTask(new EndFailToSuccessTask(
					verifyCode));
		} else {
			AsyncTaskExecutor.executeAsyncTask(new EndSuccessTask(verifyCode));
		}
	}

	/**
	 * 显示验证取货码
	 */
	private void showEndCodeDialog() {
		if (matchTakeCodeDialog == null)
			matchTakeCodeDialog = new MatchTakeCodeDialog(mContext, eventBus);
		matchTakeCodeDialog.show();
	}

	/**
	 * 隐藏验证取货码
	 */
	private void dismissEndCodeDialog() {
		if (matchTakeCodeDialog != null && matchTakeCodeDialog.isShowing())
			matchTakeCodeDialog.dismiss();
	}

	/**
	 * 赋值页面
	 */
	private void setDatas(int switchFlag, long opt) {
		// When deliveryTask is null, order and the order views keep their previous state and only
		// the title strip and scroll are updated.
		if (orderDetail.deliveryTask != null) {
			order = orderDetail.deliveryTask;
			// The bonus is written only when premiumAmount is blank; otherwise mIncomePredict
			// keeps its current text.
			if (!StringUtils.isNotBlank(order.premiumAmount))
				mIncomePredict.setText(order.bonus + "元");

			if (StringUtils.isNotBlank(order.preDeliveryTimeMsg))
				mTimePredict.setText(order.preDeliveryTimeMsg);
			else
				mTimePredict.setText("--");

			mOrderId.setText(order.srcOrderNo);
			mDeliveryId.setText(order.taskNo + "");
			mShopName.setText(order.shipperName);
			mShopAddress.setText(order.shipperAddress);
			mBuyerName.setText(order.buyerName);
			mBuyerAddress.setText(order.buyerAddress);

			if (StringUtils.isNotBlank(order.orderNo))
				mOrderNo.setText("#" + order.orderNo);
			else
				mOrderNo.setText("");

			if (StringUtils.isNotBlank(order.deliveryRemark)) {
				mRootRemark.setVisibility(View.VISIBLE);
				mRemark.setText(order.deliveryRemark);
			} else
				mRootRemark.setVisibility(View.GONE);

			mShopGet.setText(order.orderSellerPrice + "");
			mBuyerPay.setText(order.orderBuyerPayment + "");

			// With an empty goods list, mMoney and mNums keep their previous text.
			if (Lists.isNoBlank(order.goodsList)) {
				goodAdapter = new OrderGoodAdapter(mContext, order.goodsList);
				mGoodsList.setAdapter(goodAdapter);
				mMoney.setText(goodAdapter.getTotalAmount() + "");
				mNums.setText(goodAdapter.getTotalCount() + "");
			}

			// 可以取消且仍在取消时限内，显示取消按钮
			if (order.taskStatus == 20
					&& order.isCanCancel()) {
				// Example: with a cancel time of 120 s, grabTime 1000000 and now 1030000,
				// cancelLeft = 120000 + 1000000 - 1030000 = 90000 ms, so the button shows with a
				// 90 s countdown; at zero or below its visibility is left as it was.
				long grabTime = order.grabTime;
				// The session must hold a Long here, since unboxing a missing value throws.
				long now = (long) app.session.get("server_date");
				int cancel = Constant.getCancelTaskOrderTime() * 1000;
				long cancelLeft = cancel + grabTime - now;
				// Each pass through this branch writes back the read value plus 200.
				app.session.put("server_date", (200L + now));
				if (cancelLeft > 0) {
					mCancel.setVisibility(View.VISIBLE);
					waitingCancel(cancelLeft);
				}
			} else
				mCancel.setVisibility(View.GONE);

			// mRevertion stays hidden unless the switch is 1, the source is "4", updateTime plus
			// 24 hours (in milliseconds) is later than opt, and the status is 25 or 35.
			mRevertion.setVisibility(View.GONE);
			// 开关打开时
			if (switchFlag == 1) {
				Date newDate = JodaUtils.addHour(
						JodaUtils.parseDate(order.updateTime,
								"yyyy-MM-dd HH:mm:ss"), 24);
				// 更新时间加24小时晚于opt且来源为"4"时，显示取货扫码或妥投按钮
				if (newDate.getTime() > opt
						&& "4".equals(order.sourceSysId)) {
					if (order.taskStatus == 25) {
						mRevertion.setVisibility(View.VISIBLE);
						mRevertion.setText(getResources().getString(
								R.string.pick_up_scan_code));
					} else if (order.taskStatus == 35) {
						mRevertion.setVisibility(View.VISIBLE);
						mRevertion.setText(getResources().getString(
								R.string.delivery_success));
					}
				}
			}
			// Runs last so the status decides the grab, get and end containers whatever the code
			// above showed.
			btnByStatus(order.taskStatus);
		}
		// The title strip shows only for two or more combined orders; one entry or none hides it.
		if (orderDetail.combiInfo != null
				&& Lists.isNoBlank(orderDetail.combiInfo.combiList)
				&& orderDetail.combiInfo.combiList.size() > 1) {
			mTitleRoot.setVisibility(View.VISIBLE);
			L.e("combiList : " + orderDetail.combiInfo.combiList.size());

			detailTitleAdapter = new OrderDetailTitleAdapter(mContext,
					orderDetail.combiInfo.combiList);
			mTitleList.setAdapter(detailTitleAdapter);

			mTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The refresh event carries the selected order id, so the refresh loads the
					// order that was picked.
					deliveryOrderId = detailTitleAdapter
							.getSelectOrderId(position);
					RefreshOrderDetailEvent event = new RefreshOrderDetailEvent();
					event.deliveryOrderId = deliveryOrderId;
					eventBus.post(event);
				}
			});

		} else {
			mTitleRoot.setVisibility(View.GONE);
		}
		// Each fill scrolls back to the top.
		mScrollView.smoothScrollTo(0, 0);
	}

	@Subscribe
	public void onEndTaskEvent(EndTaskEvent event) {
		endTaskSuccess(event.verifyCode);
	}

	/**
	 * Posts three events in a row so subscribers reload this detail, the other list and the
	 * counts.
	 */
	private void refreshAllDatas() {
		eventBus.post(new RefreshOrderDetailEvent());
		eventBus.post(new RefreshAlreadyEvent());
		eventBus.post(new GetCountEvent());
	}

	/**
	 * Sends the scanned barCode with the courier id and city to GET_DELEVERY_FAIL_TO_SUCCESS;
	 * onExecute returns 0 when a reply was parsed and -2 otherwise, and onPostExecute turns that
	 * into a toast and, on success, a refresh.
	 */
	class GetFailToSuccessTask extends
			BaseAsyncTask<String, String[], Integer> {

		private HttpResponse failToSuccessResponse;
		private String barCode;

		public GetFailToSuccessTask(String barCode) {
			super(loading());
			this.barCode = barCode;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("barCode", barCode);
				postBody.put("cityId", order.cityId);
				LPHttpClient.request(APIConstant.GET_DELEVERY_FAIL_TO_SUCCESS,
						postBody, eventBus, false, "1.0",
						new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content,
									Map<String, List<String>> header) {
								try {
									failToSuccessResponse = RestUtil.parseAs(
											HttpResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {
							}
						});
				// A null reply covers both an onFail call, which does nothing, and a body that
				// failed to parse; both end as -2.
				if (null == failToSuccessResponse)
					throw new IOException();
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
			// When isOk fails, a toast shows only if isGWErrorAndResponseIsNull is false and a
			// reply exists.
			if (isOk(result, failToSuccessResponse)) {
				toast("取货成功");
				refreshAllDatas();
			} else if (!isGWErrorAndResponseIsNull(failToSuccessResponse)) {
				if (failToSuccessResponse != null)
					toast(failToSuccessResponse.msg);
			}
		}
	}

	/**
	 * Same flow for a status 35 delivery: sends isMark and, only when verification is needed and
	 * the code is not blank, verifyCode; no distance is sent.
	 */
	class EndFailToSuccessTask extends BaseAsyncTask<String, String[], Integer> {
		private EndTaskResponse endTaskRespone;
		private String verifyCode;

		public EndFailToSuccessTask(String verifyCode) {
			super(loading());
			this.verifyCode = verifyCode;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User
						.currentUser().id);
				postBody.put("deliveryOrderId",
						order.deliveryOrderId);
				postBody.put("taskOrderId", order.taskId);
				postBody.put("isMark", isMark);
				postBody.put("cityId", order.cityId);
				if (order.isNeedVerify && StringUtils.isNotBlank(verifyCode))
					postBody.put("verifyCode", verifyCode);
				LPHttpClient.request(
						APIConstant.END_FAIL_TASK_TO_SUCCESS,
						postBody,
						eventBus,
						false,
						"1.0",
						new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content,
									Map<String, List<String>> header) {
								try {
									endTaskRespone = RestUtil.parseAs(
											EndTaskResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {
							}
						});
				if (null == endTaskRespone)
					throw new IOException();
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
			if (isOk(result, endTaskRespone)) {
				// Clearing isMark keeps a past confirmation from being sent with the next attempt.
				isMark = 0;
				toast(endTaskRespone.msg);
				dismissEndCodeDialog();
				refreshAllDatas();
			} else if (!isGWErrorAndResponseIsNull(endTaskRespone)) {
				// Falls back to "妥投失败" when the reply is missing or its msg is blank.
				if (endTaskRespone != null
						&& StringUtils.isNotBlank(endTaskRespone.msg))
					toast(endTaskRespone.msg);
				else
					toast("妥投失败");
			}
		}
	}

	/**
	 * Cancels the grabbed task through CANCEL_GRABED_ORDER with API version "1.1", sending taskId
	 * and deliveryOrderId.
	 */
	private class CancelTask extends BaseAsyncTask<String, String[], Integer> {

		private HttpResponse cancelTaskResponse;

		public CancelTask() {
			super(loading());
		}

		@Override
		protected Integer onExecute(String... args) {

			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User
						.currentUser().id);
				postBody.put("taskId", order.taskId);
				postBody.put("deliveryOrderId",
						order.deliveryOrderId);
				postBody.put("cityId", order.cityId);
				LPHttpClient.request(APIConstant.CANCEL_GRABED_ORDER, postBody,
						eventBus, false, "1.1",
						new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content,
									Map<String, List<String>> header) {
								try {
									cancelTaskResponse = RestUtil.parseAs(
											HttpResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {
							}
						});
				if (null == cancelTaskResponse)
					throw new IOException();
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

			if (isOk(result, cancelTaskResponse)) {
				toast(cancelTaskResponse.msg);
				refreshAllDatas();
			} else if (!isGWErrorAndResponseIsNull(cancelTaskResponse)) {
				// Falls back to "操作失败" when there is no reply message.
				if (cancelTaskResponse != null
						&& StringUtils.isNotBlank(cancelTaskResponse.msg))
					toast(cancelTaskResponse.msg);
				else
					toast("操作失败");
			}
		}
	}

	/**
	 * Delivery for statuses other than 35; passes showLoading() to the base class, while the
	 * second constructor takes the loading view from the caller. On success it shows the message
	 * and closes the code dialog, without posting refresh events or resetting isMark.
	 */
	private class EndSuccessTask extends BaseAsyncTask<String, String[], Integer> {

		private EndTaskResponse endTaskRespone;
		private String verifyCode;

		public EndSuccessTask(String verifyCode) {
			super(showLoading());
			this.verifyCode = verifyCode;
		}

		public EndSuccessTask(View showLoading, String verifyCode) {
			super(showLoading);
			this.verifyCode = verifyCode;
		}

		@Override
		protected Integer onExecute(String... params) {

			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User
						.currentUser().id);
				postBody.put("deliveryOrderId",
						order.deliveryOrderId);
				postBody.put("taskOrderId", order.taskId);
				postBody.put("isMark", isMark);
				// Value from the latest checkDistance, or the earlier one when no location was
				// available.
				postBody.put("distance", distance);
				postBody.put("cityId", order.cityId);
				if (order.isNeedVerify && StringUtils.isNotBlank(verifyCode))
					postBody.put("verifyCode", verifyCode);
				LPHttpClient.request(APIConstant.END_TASK_SUCCESS, postBody,
						eventBus, false, "1.1",
						new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content,
									Map<String, List<String>> header) {
								try {
									endTaskRespone = RestUtil.parseAs(
											EndTaskResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {
							}
						});
				if (null == endTaskRespone)
					throw new IOException();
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

			// The same fallback rules as EndFailToSuccessTask apply when isOk fails.
			if (isOk(result, endTaskRespone)) {
				toast(endTaskRespone.msg);
				dismissEndCodeDialog();
			} else if (!isGWErrorAndResponseIsNull(endTaskRespone)) {
				if (endTaskRespone != null
						&& StringUtils.isNotBlank(endTaskRespone.msg))
					toast(endTaskRespone.msg);
				else
					toast("妥投失败");
			}
		}
	}

}
