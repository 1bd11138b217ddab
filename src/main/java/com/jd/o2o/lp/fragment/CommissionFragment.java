/*
 * Shows a paged list of per-day income for one month, fetched by a background task that posts the
 * delivery man's id, the month, the page number and the page size. Pull-to-refresh and load-more
 * gestures do not fetch directly: after a delay they post a GetCommissionEvent, and
 * onGetCommissionEvent starts a new task. The fields pageNum, type and dayIncomeResponse are
 * shared between those handlers and the task. The task's onPostExecute uses them to decide whether
 * to replace or append rows and which refresh indicator to reset.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.AgencyFundDetailAadpter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.DayIncomeResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GetCommissionEvent;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@Deprecated
public class CommissionFragment extends BaseFragment {

	/**
	 * Argument keys written by newInstance and read back in initData.
	 */
	public static final String MONTH = "month";
	public static final String ALLINCOME = "allIncome";
	
	@InjectView 
	ListView listview;
	@InjectView
	TextView sum;
	@InjectView
	RefreshLayout swipeContainer;
	
	private EveryDayIncomeDetailTask everyDayIncomeDetailTask;
	private AgencyFundDetailAadpter adapter;
	/**
	 * Written by the task's HTTP handler and read in onPostExecute; cleared before each request.
	 */
	private DayIncomeResponse dayIncomeResponse;
	/**
	 * 1-based page number sent to the server; 1 means the list is replaced, above 1 means rows are
	 * appended.
	 */
	private int pageNum = 1;
	/**
	 * Records which path started the current load: 0 for the initial or dialog load, 1 for
	 * pull-to-refresh and 2 for load-more. onPostExecute uses it to reset the matching indicator.
	 */
	private int type =0;

	String month;
	String allIncome;
	/**
	 * Puts both strings into the argument bundle, which Android keeps when it re-creates the
	 * fragment.
	 */
	public static CommissionFragment newInstance(String month,String allIncome) {
		CommissionFragment fragment = new CommissionFragment();
		Bundle args = new Bundle();
		args.putString(MONTH, month);
		args.putString(ALLINCOME,allIncome);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_commission,
				container, false);
		// Views must be injected before initViews, which dereferences swipeContainer.
		Injector.injectInto(this, v);
		initViews();
		initData();
		return v;
	}

	private void initViews() {
		// Load-more stays off until a successful page reports hasNext.
		swipeContainer.setMoreData(false);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// After 300 ms, hides the load-more footer, resets to page 1 and posts a refresh
				// event; the fetch itself is started by onGetCommissionEvent.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						swipeContainer.hideFooterView();
						swipeContainer.setLoading(false);
						pageNum = 1;
						GetCommissionEvent event = new GetCommissionEvent.EventBuilder().isShowDialog(false).isRefresh(true).build();
						eventBus.post(event);
					}
				}, 300);
				
			}
		});
		swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoadMore() {
				// Waits 1500 ms (500*3) before asking for the next page.
				swipeContainer.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						swipeContainer.setLoading(true);
						// pageNum is advanced before the request; it is rolled back if the
						// page comes back empty or fails.
						pageNum++;
						GetCommissionEvent event = new GetCommissionEvent.EventBuilder().isShowDialog(false).isLoadMore(true).build();
						eventBus.post(event);
					}
				}, 500*3);
			}
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_purple, android.R.color.holo_orange_light);
	}

	private void initData() {
		if(getArguments() != null){
			month = getArguments().getString(MONTH);
			allIncome = getArguments().getString(ALLINCOME);
		}
		// The first load starts a task with the loading view directly, without an event, so type
		// keeps its initial 0.
		everyDayIncomeDetailTask = new EveryDayIncomeDetailTask(showLoading());
		AsyncTaskExecutor.executeAsyncTask(everyDayIncomeDetailTask);
	}

	 @Subscribe
	    public void onGetCommissionEvent(GetCommissionEvent event) {
	        if(event.isShowDialog()){
	            type =0;
	        	everyDayIncomeDetailTask = new EveryDayIncomeDetailTask(showLoading());
				AsyncTaskExecutor.executeAsyncTask(everyDayIncomeDetailTask);
	        }else{
	            if (event.isRefresh()){
	                type =1;
	            }else if(event.isLoadMore()){
	                type =2;
	            }
	            everyDayIncomeDetailTask = new EveryDayIncomeDetailTask();
				AsyncTaskExecutor.executeAsyncTask(everyDayIncomeDetailTask);
	        }
	    }

	/**
	 * Fetches one page in onExecute and renders it in onPostExecute; the result is 0 on success
	 * and -2 on any exception.
	 */
	class EveryDayIncomeDetailTask extends
			BaseAsyncTask<String, String[], Integer> {

		public EveryDayIncomeDetailTask(View showLoading) {
			super(showLoading);
		}

		public EveryDayIncomeDetailTask() {
			super();
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				// The month argument is sent under the key year.
				postBody.put("year", month);
				postBody.put("requestPageNum", pageNum);
				postBody.put("pageSize", Constant.getPageSize());
				
				// Cleared first so that a response left over from an earlier page is not taken as
				// this request's result.
				dayIncomeResponse = null;
				UrlBuilder builder = new UrlBuilder(
						APIConstant.DAY_INCOME_DETAIL_URL);
				String url = AppUtils.getUrlBuilder(builder, postBody,
						"1.0").buildUrl();
				RestClient.post(url, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content,
							Map<String, List<String>> headers) {
						try {
							dayIncomeResponse = RestUtil.parseAs(
									DayIncomeResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException re) {
					}
				});
				// A parse failure or onFail both leave the field null, and that null becomes the
				// -2 result.
				if (dayIncomeResponse == null){
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch(Exception ex){
				return -2;
			}

			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			swipeContainer.setRefreshing(false);
			// Counts as success only with a non-empty incomeList; an empty page takes the else
			// branch, the same as a failure.
			if ((isOk(result, dayIncomeResponse) && dayIncomeResponse.result != null && Lists.isNoBlank(dayIncomeResponse.result.incomeList))){
				listview.setVisibility(View.VISIBLE);
				sum.setText(allIncome);
				// Page 1 builds a new adapter and drops the old rows; e.g. after a refresh sets
				// pageNum to 1 the list is replaced, while a load-more at page 3 appends.
				if (pageNum == 1){
	        		adapter = new AgencyFundDetailAadpter(mContext, dayIncomeResponse.result.incomeList);
					listview.setAdapter(adapter);
	    		}else if (pageNum > 1){
		       		adapter.add(dayIncomeResponse.result.incomeList);
		       	}
	       		// hasNext decides whether the footer may load another page.
	       		if (!dayIncomeResponse.page.hasNext){
	       			swipeContainer.setMoreData(false);
	       		}else{
	       			swipeContainer.setMoreData(true);
	       		}
	       		if (type == 1){
	       			swipeContainer.hideFooterView();
	       		}
	       		if (type == 2){
	       			swipeContainer.setLoading(false);
	       		}
			}else{
			    // Only a failed load-more rolls back; e.g. pageNum 3 becomes 2, so the next
			    // gesture asks for page 3 again. A failed refresh or initial load leaves the list
			    // and pageNum unchanged.
			    if(type == 2){
			        swipeContainer.setLoading(false);
			        if (pageNum > 1){
			            pageNum--;
			        }
			    }
			}
		}

	}

}
