package com.jd.o2o.lp.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.SelectTaskEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 取货: shows the numbers and amounts of an order waiting for pick-up (status 20) and picks it up
 * the way GoodsInfoActivity's pick-up button does (delivery order id sent as barCode).
 */
public class TakeActionFragment extends BaseFragment {

	@InjectView
	TextView takeActionTaskNo;
	@InjectView
	TextView takeActionOrderNo;
	@InjectView
	TextView takeActionDeliveryOrderNo;
	@InjectView
	TextView takeActionDiscount;
	@InjectView
	TextView takeActionSellerPrice;
	@InjectView
	TextView takeActionBuyerPayment;
	@InjectView
	TextView takeActionRemark;

	private AlreadyTaskResponse.Task order;

	public static TakeActionFragment newInstance(Bundle datas) {
		TakeActionFragment fragment = new TakeActionFragment();
		fragment.setArguments(datas);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			order = (AlreadyTaskResponse.Task) getArguments().getSerializable("order");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_take_action, container, false);
		Injector.injectInto(this, v);
		initView();
		return v;
	}

	private void initView() {
		if (order == null) {
			return;
		}
		takeActionTaskNo.setText("任务编号：" + (order.taskNo != null ? order.taskNo : ""));
		takeActionOrderNo.setText(StringUtils.isNotBlank(order.orderNo) ? "#" + order.orderNo : "");
		takeActionDeliveryOrderNo.setText("配送单号：" + (order.deliveryOrderNo != null ? order.deliveryOrderNo : ""));
		takeActionDiscount.setText("优惠: ￥" + order.orderDiscountMoney);
		takeActionSellerPrice.setText("应付商家: ￥" + order.orderSellerPrice);
		takeActionBuyerPayment.setText("应收客户: ￥" + order.orderBuyerPayment);
		takeActionRemark.setText(StringUtils.isNotBlank(order.deliveryRemark) ? order.deliveryRemark : "无");
	}

	@OnClick(id = R.id.takeActionBack)
	void clickBack() {
		mContext.finish();
	}

	@OnClick(id = R.id.takeActionTake)
	void clickTake() {
		if (order == null) {
			toast("订单信息错误");
			return;
		}
		AsyncTaskExecutor.executeAsyncTask(new PickDeliveryTask(loading(), order.deliveryOrderId + ""));
	}

	/**
	 * Same as GoodsInfoActivity: switch the task list to the delivering tab, refresh the counts, close.
	 */
	private void pickDeliverySuccess() {
		SelectTaskEvent event = new SelectTaskEvent();
		event.taskStatus = SelectTaskEvent.TaskStatus.DELIVERYING;
		eventBus.post(event);
		eventBus.post(new GetCountEvent());
		mContext.finish();
	}

	/**
	 * 取货指令
	 */
	class PickDeliveryTask extends BaseAsyncTask<String, String[], Integer> {
		private String barCode;
		private HttpResponse response;

		public PickDeliveryTask(Dialog loading, String barCode) {
			super(loading);
			this.barCode = barCode;
		}

		@Override
		protected Integer onExecute(String... params) {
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
									response = RestUtil.parseAs(HttpResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {
							}
						});
				if (response == null) {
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
			if (!isAdded()) {
				return;
			}
			if (isOk(result, response)) {
				toast("取货成功");
				pickDeliverySuccess();
			} else {
				if (isGWErrorAndResponseIsNull(response)) {
					return;
				}
				String msg = "提交失败";
				if (response != null && StringUtils.isNotBlank(response.msg)) {
					msg = response.msg;
				}
				AppUtils.prompt(mContext, msg);
			}
		}
	}
}
