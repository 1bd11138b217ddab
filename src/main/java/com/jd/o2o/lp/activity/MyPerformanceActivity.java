/*
 * Shows the user's promotion performance: a header of totals above a paged list of promotion
 * records. initData starts two independent tasks. PopularizeTotalTask fills the header with total
 * and today's reward, install and registration counts and ranking. PopularizeListTask fills or
 * extends the list through PopularizeAdapter. Pull-to-refresh and load-more rerun only the list
 * task, steered by the shared fields pageNum and type. Each task reads the parsed response from a
 * field that its HTTP handler writes.
 */
package com.jd.o2o.lp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.adapter.PopularizeAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.PopularizeSourceResponse;
import com.jd.o2o.lp.domain.PopularizeTotalResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.jd.o2o.lp.ui.RiseNumberTextView;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * //我的推广业绩
 */
public class MyPerformanceActivity extends BaseActivity {

    @InjectView
    ImageView menuIcon;
    @InjectView
    TextView title;
    @InjectView
    ListView listView;
    @InjectView
    RelativeLayout headLayout;
    /**
     * Animated number view; it counts up to the total reward over 1500 ms once the totals arrive.
     */
    @InjectView
    RiseNumberTextView totalReward;
    // 今日推广奖励
    @InjectView
    TextView today_reward;
    //推广安装量
    @InjectView
    TextView installTotal;
    //推广注册量
    @InjectView
    TextView registerTotal;
    // 累计奖励排名
    @InjectView
    TextView rewardRank;

    @InjectView
    RefreshLayout swipeContainer;

    /**
     * Totals response written by PopularizeTotalTask's success handler and read in its
     * onPostExecute.
     */
    private PopularizeTotalResponse response;
    private PopularizeListTask popularizeListTask;
    private PopularizeTotalTask popularizeTotalTask;
    private PopularizeSourceResponse popularizeSourceResponse;
    private PopularizeAdapter adapter;

    /**
     * 1-based list page sent as requestPageNum; 1 makes the list task build a new adapter, and
     * higher values append.
     */
    private int pageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_performance);
        initView();
        initData();
    }

    /**
     * Resource id of the menu icon view in the layout, used for the click.
     */
    @OnClick(id = R.id.menuIcon)
    void clickMenuIcon() {
        // The menu icon acts as the back control on this screen: clicking it closes the activity.
        finish();
    }

    public void initData() {
        // Both requests start back to back, each with its own loading view, and finish in either
        // order since they update separate views.
        popularizeTotalTask =new PopularizeTotalTask(showLoading());
        AsyncTaskExecutor.executeAsyncTask(popularizeTotalTask);
        popularizeListTask = new PopularizeListTask(showLoading());
        AsyncTaskExecutor.executeAsyncTask(popularizeListTask);
    }

    public void initView() {
        headLayout.setBackgroundColor(getResources().getColor(R.color.app_new_blackground));

        title.setText(R.string.my_performance);
        title.setVisibility(View.VISIBLE);

        // Load-more stays off until the first list page reports that a next page exists.
        swipeContainer.setMoreData(false);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh runs 300 ms later, clears the footer and loading flag, and reloads only
                // list page 1; the header totals are not re-requested.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.hideFooterView();
                        swipeContainer.setLoading(false);
                        // 初始化加载，加载第一页.
                        pageNum = 1;
                        type = 1;
                        popularizeListTask = new PopularizeListTask(showLoading());
                        AsyncTaskExecutor.executeAsyncTask(popularizeListTask);
                    }
                }, 300);
            }
        });
        swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Load-more waits 1500 ms, advances the page and starts a new list task for it.
                swipeContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        type = 2;

                        popularizeListTask = new PopularizeListTask(showLoading());
                        AsyncTaskExecutor.executeAsyncTask(popularizeListTask);
                    }
                }, 1500);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_purple, android.R.color.holo_orange_light);
    }

    /**
     * Source of the current list load: 0 for the first load, 1 for refresh and 2 for load-more.
     * onPostExecute uses it for footer and toast handling.
     */
    private int type = 0;


    class PopularizeListTask extends BaseAsyncTask<String, String[], Integer> {

        public PopularizeListTask(View showLoading) {
            super(showLoading);
        }

        /**
         * Posts deliveryManId, requestPageNum and pageSize to the daily promotion endpoint, with
         * the URL signed at version "1.0". Returns 0 when a response was parsed and -2 when none
         * arrived or any exception was thrown.
         */
        @Override
        protected Integer onExecute(String... params) {

            try {
                // 构造参数
                JSONObject body = new JSONObject();
                body.put("deliveryManId", User.currentUser().id);
                body.put("requestPageNum", pageNum);
                body.put("pageSize", Constant.getPageSize());

                UrlBuilder builder = new UrlBuilder(APIConstant.POPULARIZE_DAY);
                builder = AppUtils.getUrlBuilder(builder, body, "1.0");
                String url = builder.buildUrl();

                // The response field is checked straight after post(), so this depends on the
                // handler having filled it in by then.
                popularizeSourceResponse = null;
                RestClient.post(url, body, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headers) {
                        try {
                            popularizeSourceResponse = RestUtil.parseAs(
                                    PopularizeSourceResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {
                    }

                });

                if (popularizeSourceResponse == null) {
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

            swipeContainer.setRefreshing(false);
            // An empty result counts as failure. On the first page it hides the list and clears the
            // adapter.
            if (isOk(result, popularizeSourceResponse) && (Lists.isNoBlank(popularizeSourceResponse.result))) {

                listView.setVisibility(View.VISIBLE);
                // Page 1 replaces the adapter, so a refresh shows only fresh rows; later pages are
                // appended to the existing adapter.
                if (pageNum == 1) {
                    adapter = new PopularizeAdapter(mContext, popularizeSourceResponse.result);
                    listView.setAdapter(adapter);
                } else if (pageNum > 1) {
                    adapter.add(popularizeSourceResponse.result);
                }
                //                 判断是否是最后一页, 并设置上啦和下拉的控制变量.
                if (!popularizeSourceResponse.page.hasNext) {
                    swipeContainer.setMoreData(false);
                } else {
                    swipeContainer.setMoreData(true);
                }
                if (type == 1) {
                    swipeContainer.hideFooterView();
                }
                if (type == 2) {
                    swipeContainer.setLoading(false);
                }
            } else {
                // A failed or empty first page hides the list and empties any adapter, so stale
                // rows are not left on screen after a refresh.
                if (pageNum == 1) {
                    listView.setVisibility(View.GONE);
                    if (adapter!=null) {
                        adapter.clear();
                    }
                }
                if (type == 2) {
                    swipeContainer.setLoading(false);
                }
                if (type == 1) {
                    // The server message is shown only after a refresh whose response arrived with
                    // an empty result list; other failures stay silent.
                    if (popularizeSourceResponse != null && popularizeSourceResponse.result != null && popularizeSourceResponse.result.size() == 0) {
                        toast(popularizeSourceResponse.msg);
                    }

                }
            }
        }

    }

    class PopularizeTotalTask extends BaseAsyncTask<String, String[], Integer> {

        public PopularizeTotalTask(View showLoading) {
            super(showLoading);
        }

        /**
         * Sends only deliveryManId to the totals endpoint with version "1.0". Unlike the list task
         * it has no null check, so it returns 0 unless an exception is thrown, and onPostExecute's
         * isOk check decides whether the response is usable.
         */
        @Override
        protected Integer onExecute(String... params) {

            try {
                // 构造参数
                JSONObject body = new JSONObject();
                body.put("deliveryManId", User.currentUser().id);

                UrlBuilder builder = new UrlBuilder(APIConstant.POPULARIZE_TOTAL);
                builder = AppUtils.getUrlBuilder(builder, body, "1.0");
                String url = builder.buildUrl();

                RestClient.post(url, body, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headers) {
                        try {
                            response = RestUtil.parseAs(
                                    PopularizeTotalResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {
                    }

                });


            } catch (Exception e) {
                return -2;
            }
            return 0;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, response) && StringUtils.isNotBlank(response.result)) {
                // Formats with two decimals under Locale.US so the decimal separator is always a
                // dot, which Float.valueOf can parse; for example 123.456 becomes "123.46".
                String money = String.format(Locale.US, "%.2f", response.result.totalReward);
                totalReward.withNumber(Float.valueOf(money)).setDuration(1500).start();
                // Text size shrinks as the formatted amount grows: "0.00" (4 chars) gives 30,
                // "12.50" gives 25, 6–7 chars give 20 and 8–9 chars give 15. Ten or more
                // characters keep the current size.
                if (money.length() == 4) {
                    totalReward.setTextSize(30);
                } else if (money.length() == 5){
                    totalReward.setTextSize(25);
                } else if (money.length() == 6){
                    totalReward.setTextSize(20);
                } else if (money.length() == 7){
                    totalReward.setTextSize(20);
                } else if (money.length() == 8){
                    totalReward.setTextSize(15);
                } else if (money.length() == 9){
                    totalReward.setTextSize(15);
                }


                // Today's reward is shown between the localized label and the currency unit; the
                // counts and ranking are shown as plain numbers.
                today_reward.setText(getResources().getString(R.string.today_reward) + response.result.todayRewardMoney + getResources().getString(R.string.yuan));
                installTotal.setText(response.result.installNum + "");
                registerTotal.setText(response.result.registerNum + "");
                rewardRank.setText(response.result.rewardRanking + "");
            } else {
                // On failure a toast appears only when the server sent a non-blank message.
                if (response != null && StringUtils.isNotBlank(response.msg)) {
                    toast(response.msg);
                }
            }
        }
    }
}
