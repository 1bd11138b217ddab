/*
 * Lets a courier confirm a pickup by typing a waybill or bar code. initView may prefill the field
 * with the task number from the intent. Submit sends the trimmed input as barCode through
 * GetDeliveryTask; a good reply shows a toast, posts an OrderActionDoneEvent and closes the
 * screen, otherwise a prompt shows the server message or a default.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.OrderActionDoneEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 取货手动输入页
 * 
 */

public class TakeInputActivity extends BaseActivity{

	@InjectView
	TextView title;
	@InjectView
	EditText input;
	@InjectExtra(key = "taskNo") 
	String taskNo;
	@InjectExtra(key = "taskId")
	long taskId;
	@InjectExtra(key = "deliveryOrderId")
	long deliveryOrderId;
	@InjectExtra(key = "deliveryOrderNo")
	String deliveryOrderNo;
	@InjectExtra(key = "deliveryBillNo")
	String deliveryBillNo;
	@InjectExtra(key = "srcOrderNo")
	String srcOrderNo;
	@InjectExtra(key = "cityId")
	String cityId;
	@InjectExtra(key = "sourceSysId")
	String sourceSysId;

	private GetDeliveryTask getDeliveryTask;
	private HttpResponse httpResponse;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_input);
		initView();
	}

	void initView(){
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.pick_up_input_code);
		// Prefill only happens when taskNo is non-blank; the source check below can then clear it
		// again.
		if (StringUtils.isNotBlank(taskNo)) {
			input.setText(taskNo);
			//否则要判断是否输入了自动填充，并且在自动填充的范围内，不自动填充订单号
			if(StringUtils.isNotBlank(sourceSysId) && StringUtils.isNotBlank(Constant.getNoAutoInputSourceId())){
				// The setting is a comma-separated id list matched exactly, without trimming: for
				// "3,7" a sourceSysId of "7" clears the field, while an entry " 7" would not match
				// "7".
				String[] sourceSysIds = Constant.getNoAutoInputSourceId().split(",");
				for (String string : sourceSysIds) {
					if(sourceSysId.equals(string)){
						input.setText("");
						break;
					}
				}
			}
		}
	}

	@OnClick(id = R.id.btn_left_menu) void clickLeft() {
		SAFUtils.hideSoftInputFromWindow(mContext, input);
		finish();
	}
	
	@OnClick(id = R.id.btn_take_input_submit) void clickSubmit() {
		// Trimmed so that input of only spaces counts as blank and surrounding spaces are not
		// sent.
		String inputStr = input.getText().toString().trim();
		if(StringUtils.isBlank(inputStr)) {
			toast("请输入运单号");
			input.requestFocus();
		}else {
			getDeliveryTask = new GetDeliveryTask(inputStr);
			AsyncTaskExecutor.executeAsyncTask(getDeliveryTask);
		}
	}
	
	class GetDeliveryTask extends BaseAsyncTask<String, String[], Integer>{

		/**
		 * The trimmed input, captured at construction so later edits to the field do not change
		 * what is sent.
		 */
		String barCode;
		
		public GetDeliveryTask(String barCode) {
			super(loading());
			this.barCode = barCode;
		}
		@Override
		protected Integer doInBackground(String... params) {
			// Adds nothing over the base implementation.
			return super.doInBackground(params);
		}
		/**
		 * Same flow as the pickup-failure request, but the body holds only courier id, barCode and
		 * cityId and the API version is "1.1"; returns 0 when a reply was parsed, -2 otherwise or
		 * on any exception.
		 */
		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("barCode", this.barCode);
				postBody.put("cityId", cityId);
				LPHttpClient.request(APIConstant.GET_DELEVERY_SUCCESS, postBody,eventBus,false,"1.1", new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							httpResponse = RestUtil.parseAs(HttpResponse.class,content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(RestException e) {

					}
				});
				if(httpResponse == null) throw new IOException();
			}catch (IOException e) {
				e.printStackTrace();
				return -2;
			}catch(Exception e){
				return -2;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(isOk(result,httpResponse)) {
				toast("取货成功");
				eventBus.post(new OrderActionDoneEvent());
				finish();
			}else {
				// No prompt is shown from here in this case; otherwise the default text is
				// replaced by a non-blank server msg.
				if(isGWErrorAndResponseIsNull(httpResponse)) {
				}else {
					String msg = "提交失败";
					if(httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)) {
						msg = httpResponse.msg;
					}
					AppUtils.prompt(mContext, msg);
				}
			}
		}
		
	}


	
}
