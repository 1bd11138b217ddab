/*
 * Shows a paged list of wallet income or expense entries for the date and optionType passed in as
 * extras, ten per page. Pull-to-refresh resets pageNum to 1 and sets type to 1, while load-more
 * increments pageNum and sets type to 2. Both then call loadData, which runs GetDetailTask with
 * the current pageNum. On success, page 1 builds a fresh adapter and later pages are appended. The
 * next-page flag drives the footer and the more-data state. pageNum and type are fields shared
 * between the listeners and the task.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.adapter.CreditDetailAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.CreditDetailResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.ui.RefreshLayout;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 钱包的收入支出明细界面
 *
 */
public class CreditDetailActivity extends BaseActivity {
	@InjectView
	TextView title, dateText, totalText;
	@InjectExtra(key = "optionType")
	int optionType;
	@InjectExtra(key = "activityTitle")
	String activityTitle;
	@InjectExtra(key = "detailDate")
	String detailDate;
	/**
	 * This colour is handed to the adapter when page 1 is built.
	 */
	@InjectExtra(key = "color")
	int color;
	@InjectView
	RefreshLayout swipeContainer;
	@InjectView
	ListView listview;
	CreditDetailResponse detailResponse;
	CreditDetailAdapter mAdapter;
	/**
	 * pageNum is 1-based. type is 0 for the first load, 1 after a pull-to-refresh and 2 after a
	 * load-more.
	 */
	int pageNum = 1;
	int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_deatil);
		initView();
		loadData();
	}

	private void initView() {
		title.setText(activityTitle + "明细");
		dateText.setText(detailDate);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a 300 ms delay, the refresh clears any load-more state and requests page 1
				// again.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeContainer.hideFooterView();
						swipeContainer.setLoading(false);
						pageNum = 1;
						type = 1;
						loadData();
					}
				}, 300);
			}
		});

		swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoadMore() {
				swipeContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						// pageNum is advanced before the request, so a failed load-more must step
						// it back in onPostExecute.
						pageNum++;
						type = 2;
						loadData();
					}
				}, 1500);
			}
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_purple, android.R.color.holo_orange_light);

	}


	@OnClick(id = R.id.ivLeft)
	void clickMenuIcon() {
		finish();
	}

	private void loadData() {
		// The view returned by showLoading is handed to the task's base constructor.
		AsyncTaskExecutor.executeAsyncTask(new GetDetailTask(showLoading()));

	}

	class GetDetailTask extends BaseAsyncTask<String, String[], Integer> {

		public GetDetailTask(View dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("date", detailDate);
				postBody.put("optionType", optionType);
				postBody.put("requestPageNum", pageNum);
				postBody.put("pageSize", 10);
				// detailResponse stays null if parsing fails, which maps to -2. It is cleared
				// before each request.
				detailResponse = null;
				LPHttpClient.request(APIConstant.CREDIT_DETAIL, postBody, null, true, "1.1", new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							detailResponse = RestUtil.parseAs(CreditDetailResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {
					}
				});
				if (detailResponse == null) {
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
			// The pull-to-refresh spinner is stopped whatever the outcome.
			swipeContainer.setRefreshing(false);

			if (isOk(result, detailResponse) && detailResponse.result != null) {
				// If expenseList is empty, nothing on screen is changed.
				if (Lists.isNoBlank(detailResponse.result.expenseList)) {
					totalText.setText("共计" + detailResponse.page.count + "笔");
					listview.setVisibility(View.VISIBLE);
					// Page 1 replaces the adapter, discarding earlier rows. Later pages append to
					// the adapter created for page 1.
					if (pageNum == 1) {
						mAdapter = new CreditDetailAdapter(mContext, detailResponse.result, app.imageLoader, color);
						listview.setAdapter(mAdapter);
					} else if (pageNum > 1) {
						mAdapter.add(detailResponse.result.expenseList);
					}

					// Once the server reports no next page, load-more is turned off and the footer
					// hidden.
					if (!detailResponse.page.hasNext) {
						swipeContainer.setMoreData(false);
						swipeContainer.hideFooterView();
					} else {
						swipeContainer.setMoreData(true);
					}
					if (type == 1) { // 下拉刷新
						swipeContainer.hideFooterView();
					}
					if (type == 2) { // 上拉加载
						swipeContainer.setLoading(false);
					}

				}
			} else {
				// A failed load-more undoes the increment, e.g. a failure on page 3 sets pageNum
				// back to 2, so the next attempt asks for page 3 again.
				if (type == 2) {
					swipeContainer.setLoading(false);
					pageNum--;
				}
				toast("数据获取失败");
			}
		}
	}

}
