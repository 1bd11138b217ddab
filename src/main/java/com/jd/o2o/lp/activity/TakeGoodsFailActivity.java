/*
 * Lets a courier report that goods could not be picked up for a delivery task. initData turns the
 * reason labels cached in the app session under "cfgInfo" into a static list of Dict items.
 * Tapping the spinner opens a popup list built from that list, and picking a row stores the reason
 * id in failReason and shows its text. Submit does nothing but toast until a reason is chosen;
 * then TakeGoodsFailTask posts the ids, reason and remark, and on success posts an
 * OrderActionDoneEvent and closes the screen, otherwise it prompts with the server message or a
 * default.
 */
package com.jd.o2o.lp.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.jd.o2o.lp.adapter.TakeGoodsFailAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.Dict;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.OrderActionDoneEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 取货失败页
 */

public class TakeGoodsFailActivity extends BaseActivity{

	@InjectView
	ImageView menuIcon;
	@InjectView
	TextView title;
	@InjectView
	FrameLayout spinnerReason;
	@InjectView
	TextView failText;
	@InjectView
	TextView remark;
	/**
	 * deliveryOrderId, taskId and cityId arrive as intent extras and are sent unchanged in the
	 * request body.
	 */
	@InjectExtra
	long deliveryOrderId;
	@InjectExtra
	long taskId;
	@InjectExtra
	String cityId;
	private TakeGoodsFailTask takeGoodsFailTask;

	/**
	 * Written by the response callback inside onExecute and read in onPostExecute, so both steps
	 * work from the same parsed reply.
	 */
	private HttpResponse httpResponse;
	private PopupWindow popupWindow;
	/**
	 * Id of the chosen reason, null until a popup row is clicked; clickBtnSubmit checks it with
	 * isBlank.
	 */
	private String failReason;
	private ListView list;
	private TakeGoodsFailAdapter adapter;
	/**
	 * Static, so every instance of this activity shares it; it is only replaced when the config
	 * holds at least one reason, otherwise it keeps what it held before, which is null on first
	 * use.
	 */
	private static List<Dict> takeGoodsMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_goods);
		initData();
		initView();
	}
	
	@OnClick(id = R.id.btn_left_menu)
	void clickLeft() {
		SAFUtils.hideSoftInputFromWindow(mContext, remark);
		finish();
	}

	@OnClick(id = R.id.spinner_reason) void clickSpinnerReason() {
		showWindow();
	}

	@OnClick(id = R.id.btn_submit) void clickBtnSubmit() {
		// Blank covers both null, meaning nothing was picked yet, and an empty id coming from the
		// config.
		if(StringUtils.isBlank(failReason)) {
			toast("选择取货失败原因");
		}else {
			takeGoodsFailTask = new TakeGoodsFailTask();
			AsyncTaskExecutor.executeAsyncTask(takeGoodsFailTask);
		}
	}
	
	void initData(){
		// The session entry may be absent, so each level of the chain is checked before the reason
		// list is read.
		CfgInfoResponse cfgInfoResponse = ((CfgInfoResponse)(app.session.get("cfgInfo")));
		if (cfgInfoResponse != null && cfgInfoResponse.result != null && cfgInfoResponse.result.appLabel != null
				&& cfgInfoResponse.result.appLabel.retreiveOrderFailedReason != null && cfgInfoResponse.result.appLabel.retreiveOrderFailedReason.size() > 0) {
			takeGoodsMap = new ArrayList<Dict>();
			// Each config entry is a map; for {"2": "closed"} the loop yields a Dict with id "2"
			// and text "closed". If a map holds several pairs each overwrites the previous one, so
			// only the pair met last in key-set order is kept.
			for(Map<String, String> map:cfgInfoResponse.result.appLabel.retreiveOrderFailedReason){
				Dict bean = new Dict();
				for(int i = 0; i< map.keySet().toArray().length; i++){
					String key = map.keySet().toArray()[i].toString();
					bean.setId(key);
					bean.setText(map.get(key));
				}
				takeGoodsMap.add(bean);
			}
		}
	}
	
	void initView(){
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.pick_up_failed);
		
		failText.setText(R.string.please_choose_the_get_exception_reason);
	}
	
	class TakeGoodsFailTask extends BaseAsyncTask<String, String[], Integer>{
		
		public TakeGoodsFailTask() {
			super(loading());
		}
		/**
		 * Builds the JSON body from the extras, the chosen reason and the remark text, sends it
		 * with API version "1.0", and reduces the outcome to 0, or to -2 when no reply was parsed
		 * or anything throws.
		 */
		@Override protected Integer onExecute(String... params) {
			
			try {
				
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("deliveryOrderId", deliveryOrderId);
				postBody.put("taskId", taskId);
				postBody.put("failReason", failReason);
				postBody.put("failRemark", remark.getText().toString());
				postBody.put("cityId", cityId);
				LPHttpClient.request(APIConstant.GET_DELEVERY_FAIL, postBody,eventBus,false,"1.0",new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							httpResponse = RestUtil
									.parseAs(HttpResponse.class,content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(RestException e) {
						
					}
				});
				
				// When no reply has been parsed into httpResponse, this sends control to the -2
				// return below.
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
			// isOk from the base class judges both the result code and the parsed reply.
			if(isOk(result,httpResponse)) {
				
				eventBus.post(new OrderActionDoneEvent());
				finish();
			}else {
				// In this case no message is shown from here.
				if(isGWErrorAndResponseIsNull(httpResponse)) {
					
				}else {
					// Default text when the reply carries no msg; a non-blank server msg replaces
					// it.
					String msg = "提交失败";
					if(httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)) {
						msg = httpResponse.msg;
					}
					AppUtils.prompt(mContext, msg);
				}
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private void showWindow() {
		// The popup, its list and adapter are built once and reused on later opens, so the adapter
		// keeps the list object takeGoodsMap held at first open.
		if(popupWindow == null) {
		
			final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.activity_take_goods_list, null);

			list = (ListView) layout.findViewById(R.id.list);
			adapter = new TakeGoodsFailAdapter(mContext,takeGoodsMap);
			list.setAdapter(adapter);

			popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchors the popup just below the reason spinner.
		popupWindow.showAsDropDown(spinnerReason);
		// The listener is reattached on every open; the clicked position indexes takeGoodsMap
		// directly, which lines up with the rows as long as the adapter was built from that same
		// list.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				failReason = takeGoodsMap.get(position).getId();
				failText.setText(takeGoodsMap.get(position).getText());
				if(popupWindow != null) popupWindow.dismiss();
			}
		});
	}

	
}
