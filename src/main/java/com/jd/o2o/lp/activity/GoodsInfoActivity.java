/*
 * Shows one delivery task, passed in as the "order" extra, loads its goods list from the server,
 * and lets the courier pick the task up or mark it delivered. On create, initView fills the header
 * from order and starts QueryGoodsTask; that reply fills the list and decides whether the
 * revertion_take button appears. Each network action is a BaseAsyncTask whose onExecute builds a
 * JSON body and calls LPHttpClient.request, with a handler that parses the reply into an activity
 * field, then returns 0 or -2. Its onPostExecute checks that field with isOk and then posts
 * events, updates the local table, or shows a message. Completion also runs when an EndTaskEvent
 * arrives on the event bus that the verification dialog is given.
 */
package com.jd.o2o.lp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.JodaUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jd.o2o.lp.R;
import com.jd.o2o.lp.adapter.GoodsInfoAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.domain.EndTaskResponse;
import com.jd.o2o.lp.domain.GoodsInfoResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.db.TaskOrderTable;
import com.jd.o2o.lp.domain.event.EndTaskEvent;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.SelectTaskEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.ui.dialog.MatchTakeCodeDialog;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 任务详情
 */
@Deprecated
public class GoodsInfoActivity extends BaseActivity {
	@InjectView
	TextView title;
	@InjectView
	TextView taskStatus;
	@InjectView
	TextView take;// 待取货时的取货按钮
	@InjectView
	TextView revertion_take;
	@InjectView
	TextView taskNo;
	@InjectView
	ImageView menuIcon;
	@InjectView
	LinearLayout rightLayout;
	@InjectView
	TextView remark;
	@InjectView
	TextView goodsDidcount;
	@InjectView
	TextView goodsPayment;
	@InjectView
	TextView goodsPaymentCustomer;
	@InjectView
	TextView orderNoValue;
	@InjectView
	TextView updateTime;

	@InjectView
	ListView listview;
	@InjectView
	TextView goodsValues;
	@InjectView
	TextView goodsCount;

	QueryGoodsTask queryGoodsTask;
	GoodsInfoAdapter goodsAdapter;
	/**
	 * Written by the response handler inside the matching task's onExecute and read back in its
	 * onPostExecute; it stays null when no reply could be parsed.
	 */
	EndTaskResponse endTaskRespone;
	GoodsInfoResponse goodsRespone;
	EndFailToSuccessTask endToSuccessTask;
	SelectTaskEvent selectEvent;
	/**
	 * Every method reads this task without a null check, so the activity must be started with the
	 * "order" extra present.
	 */
	@InjectExtra(key = "order")
	AlreadyTaskResponse.Task order;
	private HttpResponse successResponse;
	private HttpResponse failToSuccessResponse;
	private PickDeliverySuccessTask pickDeliverySuccessTask;
	private PickDeliveryFailToSuccessTask pickDeliveryFailToSuccessTask;
	/**
	 * Together with task status 20, this decides whether the take button is shown when the screen
	 * opens.
	 */
	@InjectExtra(key = "isFromScan")
	private boolean isFromScan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsinfo);
		// initView sets text on the layout's views, so it has to run after setContentView.
		initView();

	}

	private void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("详情");
		// Concatenating with an empty string makes setText take the String overload, whatever type
		// taskNo has.
		taskNo.setText("" + order.taskNo);
		if (StringUtils.isNotBlank(order.deliveryRemark)) {
			remark.setText(order.deliveryRemark);
		} else {
			remark.setText("无");
		}
		goodsDidcount.setText("优惠: ￥" + order.orderDiscountMoney);
		goodsPayment.setText("应付商家: ￥" + order.orderSellerPrice);
		goodsPaymentCustomer.setText("应收客户: ￥" + order.orderBuyerPayment);
		// The take button is shown only for a scanned-in task with status 20; for example, status
		// 20 opened without a scan keeps it hidden. QueryGoodsTask may hide it again later.
		if (isFromScan && order.taskStatus == 20) {
			take.setVisibility(View.VISIBLE);
		} else {
			take.setVisibility(View.GONE);
		}
		// Only statuses 20 and 30 get fixed labels; any other value shows the server-supplied
		// taskStatusMsg.
		if (order.taskStatus == 20) {
			taskStatus.setText("待取货");
		} else if (order.taskStatus == 30) {
			taskStatus.setText("待妥投");
		} else {
			taskStatus.setText(order.taskStatusMsg);
		}
		updateTime.setText(order.updateTime);
		// A blank orderNo leaves the view with its layout text instead of showing "#".
		if (StringUtils.isNotBlank(order.orderNo)) {
			orderNoValue.setText("#" + order.orderNo);
		}
		// The goods query starts as soon as the header is filled, with the view returned by
		// showLoading() passed to the task.
		QueryGoodsTask queryGoodsTask = new QueryGoodsTask(showLoading());
		AsyncTaskExecutor.executeAsyncTask(queryGoodsTask);
	}

	@OnClick(id = R.id.right)
	void clickMenuIcon() {
		finish();
	}

	/**
	 * The annotation's after attribute names pointClickData to run after this handler. Only
	 * statuses 25 and 35 do anything: 25 opens the scanner, and 35 completes the task, asking for
	 * a code first when isNeedVerify is set. Any other status does nothing.
	 */
	@OnClick(after = "pointClickData", id = R.id.revertion_take)
	void revertionTakeDelivery() {
		if (order.taskStatus == 25) {
			pickGoodScan();
		} else if (order.taskStatus == 35) {
			if (order.isNeedVerify) {
				showEndCodeDialog();
			} else {
				endTaskFailToSuccess(null);
			}
		}
	}

	@OnClick(id = R.id.take)
	void takeDelivery() {
		// The order's deliveryOrderId is sent as the barCode here, while the scan path sends the
		// scanned contents instead.
		pickDeliverySuccessTask = new PickDeliverySuccessTask(showLoading(), order.deliveryOrderId + "");
		AsyncTaskExecutor.executeAsyncTask(pickDeliverySuccessTask);
	}

	/**
	 * 数据点
	 * 
	 * @param method
	 * @param view
	 */
	public void pointClickData(Method method, View view) {
		L.d("pointClickData");
		// Only the revertion_take id maps to an event id. The attached detail is
		// "status,deliveryOrderId", for example "25,1001".
		String eventId = DataPointManager.getEventIdByViewId(view, new int[] { R.id.revertion_take }, new String[] { "clickRevertionTake" });
		dataPoint4ClickEvent(this, view, method, eventId, order.taskStatus + "," + order.deliveryOrderId);
	}

	/**
	 * 取货扫码
	 */
	private void pickGoodScan() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(ZxingBarcodeScanActivity.class);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setOrientationLocked(false);
		Intent intent = integrator.createScanIntent();
		// The request code must match IntentIntegrator.REQUEST_CODE, the only case
		// onActivityResult handles; any other value would leave the scan result unused.
		startActivityForResult(intent, 49374);

	}

	/**
	 * 妥投
	 * 
	 * @param verifyMsg
	 */
	public void endTaskFailToSuccess(String verifyMsg) {
		// verifyMsg is null on the no-verification path and otherwise holds the code from
		// EndTaskEvent.
		endToSuccessTask = new EndFailToSuccessTask(showLoading(), verifyMsg);
		AsyncTaskExecutor.executeAsyncTask(endToSuccessTask);
	}

	class EndFailToSuccessTask extends BaseAsyncTask<String, String[], Integer> {
		private String verifyCode;

		public EndFailToSuccessTask(View showLoading, String verifyCode) {
			super(showLoading);
			this.verifyCode = verifyCode;
		}

		@Override
		protected Integer onExecute(String... arg0) {
			// The null check after request relies on onSuccess having set the field by then.
			// onFail does nothing, so a failed call or a parse error leaves the field as it was.
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("deliveryOrderId", order.deliveryOrderId);
				postBody.put("taskOrderId", order.taskId);
				postBody.put("cityId", order.cityId);
				// The code is sent only when the task needs verification and the code is not
				// blank.
				if (order.isNeedVerify && StringUtils.isNotBlank(verifyCode)) {
					postBody.put("verifyCode", verifyCode);
				}
				LPHttpClient.request(APIConstant.END_FAIL_TASK_TO_SUCCESS, postBody, eventBus,
						false, "1.0", new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content, Map<String, List<String>> header) {
								try {
									endTaskRespone = RestUtil.parseAs(EndTaskResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {

							}
						});
				if (endTaskRespone == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e1) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the dialog is closed, the task list is switched to the delivering tab and
			// counts are refreshed through the bus, and the local row is deleted before the screen
			// closes.
			if (isOk(result, endTaskRespone)) {
				toast(endTaskRespone.msg);
				dismissEndCodeDialog();
				selectEvent = new SelectTaskEvent();
				selectEvent.taskStatus = SelectTaskEvent.TaskStatus.DELIVERYING;
				eventBus.post(selectEvent);
				eventBus.post(new GetCountEvent());
				new TaskOrderTable().deleteOrderByTaskNo(order.taskNo);
				finish();
			} else {
				// When isGWErrorAndResponseIsNull returns true, no message is shown here.
				// Otherwise the server message is used, or the fixed failure text if it is
				// missing.
				if (!isGWErrorAndResponseIsNull(endTaskRespone)) {
					if (endTaskRespone != null && StringUtils.isNotBlank(endTaskRespone.msg)) {
						toast(endTaskRespone.msg);
					} else {
						toast("妥投失败");
					}
				}
			}
		}

	}

	MatchTakeCodeDialog matchTakeCodeDialog;

	private void showEndCodeDialog() {
		// The dialog is built once and reused on later taps.
		if (matchTakeCodeDialog == null) {
			matchTakeCodeDialog = new MatchTakeCodeDialog(mContext, eventBus);
		}
		matchTakeCodeDialog.show();
	}

	/**
	 * Shared by both pick-up tasks once their request succeeds: the list is switched to the
	 * delivering tab, counts are refreshed, and the screen closes.
	 */
	private void pickDeliverySuccess() {
		SelectTaskEvent event = new SelectTaskEvent();
		event.taskStatus = SelectTaskEvent.TaskStatus.DELIVERYING;
		eventBus.post(event);
		eventBus.post(new GetCountEvent());
		finish();
	}

	private void dismissEndCodeDialog() {
		if (matchTakeCodeDialog != null && matchTakeCodeDialog.isShowing()) {
			matchTakeCodeDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is parsed before the switch; it can be null, which the RESULT_OK branch
		// handles.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				if (result != null) {
					// A scan that returns blank contents is treated as a failed scan.
					if (StringUtils.isBlank(result.getContents())) {
						L.d("Cancelled scan");
						toast("扫描失败，请重试");

					} else {
						String barcode = result.getContents();
						L.d(barcode);
						pickDeliveryFailToSuccessTask = new PickDeliveryFailToSuccessTask(showLoading(), barcode);
						AsyncTaskExecutor.executeAsyncTask(pickDeliveryFailToSuccessTask);
					}
				} else {
					L.d("Weird");
					super.onActivityResult(requestCode, resultCode, data);
				}
			} else if (resultCode != RESULT_CANCELED) {
				toast("扫描失败，请重试。");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 取货指令
	 * 
	 * @See PickDeliverySuccessTask
	 */
	class PickDeliveryFailToSuccessTask extends BaseAsyncTask<String, String[], Integer> {
		private String barCode;

		public PickDeliveryFailToSuccessTask(View showLoading, String barCode) {
			super(showLoading);
			this.barCode = barCode;
		}

		@Override
		protected Integer onExecute(String... arg0) {
			// Sends the scanned barcode with API version "1.0" to the fail-to-success pick-up
			// endpoint.
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("barCode", barCode);
				postBody.put("cityId", order.cityId);
				LPHttpClient.request(APIConstant.GET_DELEVERY_FAIL_TO_SUCCESS, postBody, eventBus, false,
						"1.0", new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content, Map<String, List<String>> header) {
								try {
									failToSuccessResponse = RestUtil.parseAs(HttpResponse.class,
											content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException arg0) {

							}
						});
				if (failToSuccessResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e1) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isOk(result, failToSuccessResponse)) {
				// Once the pick-up request succeeds, the local row for this task is set to
				// status "30" before the screen closes.
				new TaskOrderTable().updateTaskByTaskStatus(order.taskNo, "30");
				toast("取货成功");
				pickDeliverySuccess();
			} else {
				// When the gateway check is false and there is still no response, nothing is
				// shown.
				if (!isGWErrorAndResponseIsNull(failToSuccessResponse)) {
					if (failToSuccessResponse == null) {
						return;
					}
					toast(failToSuccessResponse.msg);

				}
			}
		}

	}

	/**
	 * 取货指令
	 */
	class PickDeliverySuccessTask extends BaseAsyncTask<String, String[], Integer> {
		private String barCode;

		public PickDeliverySuccessTask(View showLoading, String barCode) {
			super(showLoading);
			this.barCode = barCode;
		}

		@Override
		protected Integer onExecute(String... arg0) {
			// Same request shape as the scan path, but sent to the success pick-up endpoint with
			// version "1.1".
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("barCode", barCode);
				postBody.put("cityId", order.cityId);
				LPHttpClient.request(APIConstant.GET_DELEVERY_SUCCESS, postBody, eventBus, false, "1.1",
						new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content, Map<String, List<String>> header) {
								try {
									successResponse = RestUtil.parseAs(HttpResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException arg0) {

							}
						});
				if (successResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e1) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isOk(result, successResponse)) {
				toast("取货成功");
				pickDeliverySuccess();
			} else {
				// Failures here use AppUtils.prompt instead of a toast, with "提交失败" used when the
				// server message is blank.
				if (isGWErrorAndResponseIsNull(successResponse)) {
					return;
				}
				String msg;
				if (successResponse != null && StringUtils.isNotBlank(successResponse.msg)) {
					msg = successResponse.msg;
				} else {
					msg = "提交失败";
				}
				AppUtils.prompt(mContext, msg);

			}
		}

	}

	/**
	 * 获取商品查询
	 */
	class QueryGoodsTask extends BaseAsyncTask<String, String[], Integer> {

		public QueryGoodsTask(View showLoading) {
			super(showLoading);
		}

		@Override
		protected Integer onExecute(String... arg0) {
			// The body carries the order's identifiers, amount and current status, sent with
			// version "1.2".
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryId", order.deliveryOrderId);
				postBody.put("orderBuyerPayment", order.orderBuyerPayment);
				postBody.put("sourceSysId", order.sourceSysId);
				postBody.put("deliveryOrderNo", order.deliveryOrderNo);
				postBody.put("srcOrderNo", order.srcOrderNo);
				postBody.put("deliveryStatus", order.taskStatus);
				postBody.put("cityId", order.cityId);
				LPHttpClient.request(APIConstant.QUERY_GOODS_INFOS, postBody, eventBus, false, "1.2",
						new LPHttpClient.ResponseHandle() {
							@Override
							public void onSuccess(String content, Map<String, List<String>> header) {
								try {
									goodsRespone = RestUtil.parseAs(GoodsInfoResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {

							}
						});
				if (goodsRespone == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e1) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A response whose result is null counts as a failure and goes to the else branch.
			if (isOk(result, goodsRespone) && goodsRespone.result != null) {
				goodsAdapter = new GoodsInfoAdapter(mContext, goodsRespone.result.goodsVOList);
				listview.setAdapter(goodsAdapter);
				// Totals come from the adapter over goodsVOList, not from the order.
				goodsValues.setText("合计: ￥" + goodsAdapter.getTotalAmount());
				goodsCount.setText("商品数量:  " + goodsAdapter.getTotalCount() + "件");
				// This replaces the customer amount set in initView with the server's value.
				goodsPaymentCustomer.setText("应收客户: ￥" + goodsRespone.result.orderBuyerPayment);
				// A switchFlag of 0 hides the button; 1 may show it; any other value leaves its
				// visibility unchanged.
				if (goodsRespone.switchFlag == 0) {
					// 视图的显示与否
					revertion_take.setVisibility(View.GONE);
				} else if (goodsRespone.switchFlag == 1) {
					// The button shows only when updateTime plus 24 hours, in milliseconds, is
					// greater than foot.opt and sourceSysId is "4". For example, with updateTime
					// parsed to T, it shows when T + 86400000 > opt.
					Date date = JodaUtils.addHour(
							JodaUtils.parseDate(order.updateTime, "yyyy-MM-dd HH:mm:ss"), 24);
					if (date.getTime() > goodsRespone.foot.opt && "4".equals(order.sourceSysId)) {
						L.e("taskStatusCode : " + order.taskStatus);
						// Status 25 gets the scan label and 35 the delivery label; for either
						// status, or any other, the take button is hidden once this branch is
						// reached.
						if (order.taskStatus == 25) {
							revertion_take.setVisibility(View.VISIBLE);
							revertion_take.setText(getResources().getString(R.string.pick_up_scan_code));
						} else if (order.taskStatus == 35) {
							revertion_take.setVisibility(View.VISIBLE);
							revertion_take.setText(getResources().getString(R.string.delivery_success));
						}
						take.setVisibility(View.GONE);
					}
				}
			} else {
				if (isGWErrorAndResponseIsNull(goodsRespone)) {
					return;
				}
				toast("商品详情信息查询失败!");
			}
		}
	}

	/**
	 * Forwards the event's verifyCode to the same completion path used by the button.
	 */
	@Subscribe
	public void onEndTaskEvent(EndTaskEvent event) {
		endTaskFailToSuccess(event.verifyCode);
	}

}
