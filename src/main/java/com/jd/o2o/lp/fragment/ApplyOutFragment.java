/*
 * Screen where the current delivery man posts an application with a chosen reason and a remark to
 * APPLY_DESTORY_ACCOUNT. Creating the view starts two background requests. One fetches the user's
 * state and disables the submit button when status is 1; the other fetches reasons into the static
 * applyOutReasonList and, if the popup exists, into its list. Tapping the reason field opens a
 * drop-down popup, and picking a row stores that reason's id, which submit requires. Each task
 * keeps its parsed response in a field, treats it as a failure (-2) if it is still null after the
 * REST call returns, and onPostExecute then reads that field.
 */
package com.jd.o2o.lp.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.TakeGoodsFailAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.Dict;
import com.jd.o2o.lp.domain.GetDestoryReasonResponse;
import com.jd.o2o.lp.domain.GetUserStateResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplyOutFragment extends BaseFragment {

	@InjectView
	TextView title;
	@InjectView
	FrameLayout spinnerReason;
	@InjectView
	TextView failText;
	@InjectView
	EditText remark;
	@InjectView
	TextView btnSubmit;

	private TakeGoodsFailAdapter adapter;
	private PopupWindow popupWindow;
	private ListView list;
	/**
	 * Static, so reasons loaded by one instance stay for later instances; showWindow and the row
	 * click handler both read it, and rows map to it by position.
	 */
	private static List<Dict> applyOutReasonList;
	private HttpResponse httpResponse;
	private String applyOutReasonId;
	private GetUserStateTask getUserStateTask;
	private GetUserStateResponse getUserStateResponse;
	private GetDestoryReasonResponse getDestoryReasonResponse;
	private GetDestoryReasonTask getDestoryReasonTask;
	private ApplyOutTask applyOutTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_apply_out, container, false);
		Injector.injectInto(this, v);
		// Injection must come first: the tasks started here and initViews both use injected views
		// such as btnSubmit and title.
		initData();
		initViews();
		return v;
	}

	@OnClick(id = R.id.btn_left)
	void clickLeft() {
		// Hides the keyboard opened for remark before switching to the SETTING menu.
		SAFUtils.hideSoftInputFromWindow(mContext, remark);
		MenuManager.getInstantce().show(MenuManager.MenuType.SETTING);
	}

	@OnClick(id = R.id.spinner_reason)
	void clickSpinnerReason() {
		showWindow(spinnerReason);
	}

	@OnClick(id = R.id.submit)
	void clickSubmit() {
		// No request is sent until a reason row has been picked, since only the row click sets
		// applyOutReasonId.
		if (StringUtils.isBlank(applyOutReasonId)) {
			toast(R.string.please_choose_the_quit_reason1);
		} else {
			applyOutTask = new ApplyOutTask(showLoading());
			AsyncTaskExecutor.executeAsyncTask(applyOutTask);
		}
	}

	public void initData() {
		getUserStateTask = new GetUserStateTask();
		AsyncTaskExecutor.executeAsyncTask(getUserStateTask);
		getDestoryReasonTask = new GetDestoryReasonTask();
		AsyncTaskExecutor.executeAsyncTask(getDestoryReasonTask);
	}

	public void initViews() {
		title.setText("申请退出");
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示popupwindow
	 */
	private void showWindow(View parent) {

		// The popup is built once. The adapter is replaced when the reason list finishes loading.
		if (popupWindow == null) {
			// 加载popupwindow的布局文件
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.activity_take_goods_list, null);
			list = (ListView) view.findViewById(R.id.list);
			// The list may still be null if the reason request has not finished or returned
			// nothing; an empty list is shown until it loads.
			adapter = new TakeGoodsFailAdapter(mContext, applyOutReasonList != null ? applyOutReasonList : new ArrayList<Dict>());
			list.setAdapter(adapter);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		}

		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示在原因选择框下方

		popupWindow.showAsDropDown(spinnerReason);

		// Set again on every show. position indexes applyOutReasonList, which matches the
		// adapter's rows because both come from that list; with the empty fallback there are no
		// rows to click.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				applyOutReasonId = applyOutReasonList.get(position).getId();
				failText.setText(applyOutReasonList.get(position).getText());
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

		});
	}

	class ApplyOutTask extends BaseAsyncTask<String, String[], Integer> {

		public ApplyOutTask(View showLoading) {
			super(showLoading);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("reason", applyOutReasonId);
				postBody.put("remark", remark.getText().toString());
				// Cleared so that a response from an earlier submit is not read as this one's.
				httpResponse = null;

				final String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.APPLY_DESTORY_ACCOUNT), postBody, "1.0")
						.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {
					@Override
					public void onSuccess(String content,
							Map<String, List<String>> headers) {
						try {
							httpResponse = RestUtil.parseAs(HttpResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException e) {
						
					}

				});
				// Null here means no response was parsed by the time post returned, whether the
				// request failed or the body could not be parsed; throwing routes this to -2.
				if (httpResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e) {
				// Any other exception, such as one thrown while building the body, also yields -2.
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both branches toast the server message; on failure it is shown only when a response
			// exists and its message is not blank, so this code shows nothing for a failed request
			// with no response.
			if (isOk(result, httpResponse)) {
				toast(httpResponse.msg);
			} else if (httpResponse != null && StringUtils.isNotBlank(httpResponse.msg)) {
				toast(httpResponse.msg);
			}
		}
	}

	class GetDestoryReasonTask extends BaseAsyncTask<String, String[], Integer> {
		@Override
		protected Integer onExecute(String... params) {
			try {
				// This GET carries apiVersion as a plain query parameter, while the POST tasks
				// pass their body and "1.0" to AppUtils.getUrlBuilder.
				UrlBuilder builder = new UrlBuilder(APIConstant.GET_DESTORY_REASON);
				builder = AppUtils.getUrlBuilder(builder);
				builder.parameter("apiVersion", "1.0");
				String urlString = builder.buildUrl();

				RestClient.get(urlString, new HttpResponseHandler() {
					@Override
					public void onSuccess(String content,	Map<String, List<String>> headers) {
						try {
							// Written from the response handler and read in onPostExecute; it is
							// not reset between runs.
							getDestoryReasonResponse = RestUtil.parseAs(GetDestoryReasonResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException e) {

					}
				});
				if (getDestoryReasonResponse == null) {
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
			if (isOk(result, getDestoryReasonResponse)) {
				// An empty or missing result leaves any previously loaded list in place.
				if (Lists.isNoBlank(getDestoryReasonResponse.result)) {
					applyOutReasonList = new ArrayList<Dict>();
					// Each map becomes one Dict. The inner loop sets id and text for every key, so
					// the last key in iteration order wins: a map {"12" -> "Moved"} gives id "12"
					// and text "Moved", and an empty map adds a Dict with neither set.
					for (Map<String, String> map : getDestoryReasonResponse.result) {
						Dict dict = new Dict();
						for (int i = 0; i < map.keySet().toArray().length; i++) {
							String key = map.keySet().toArray()[i].toString();
							dict.setId(key);
							dict.setText(map.get(key));
						}
						applyOutReasonList.add(dict);
					}
					// list is null until the popup is first built; showWindow then reads the
					// static list itself.
					if (list != null) {
						adapter = new TakeGoodsFailAdapter(mContext, applyOutReasonList);
						list.setAdapter(adapter);
					}
				}
			}
		}
	}

	/**
	 * 查询状态
	 */
	class GetUserStateTask extends BaseAsyncTask<String, String[], Integer> {
		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);

				final String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.GET_USER_STATE), postBody, "1.0")
						.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> headers) {
						try {
							getUserStateResponse = RestUtil.parseAs(GetUserStateResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException e) {

					}
				});

				if (getUserStateResponse == null) {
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
			if (isOk(result, getUserStateResponse)) {
				if (getUserStateResponse.result != null) {
					// 1=已申请注销
					if (getUserStateResponse.result.status == 1) {
						// Disables submit so a user who has already applied cannot send again;
						// other statuses leave the button as it is.
						btnSubmit.setText("已提交申请");
						btnSubmit.setEnabled(false);
					}
				}
			}
		}
	}

}
