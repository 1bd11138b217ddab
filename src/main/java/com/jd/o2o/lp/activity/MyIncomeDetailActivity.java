/*
 * Shows one day's income detail as a paged list with reward rows above it. onCreate sets up the
 * views, then loads the first page. Each load starts a new GetDayIncomeTask, which posts the date
 * and page number. Its onPostExecute rebuilds the reward rows and either fills the list or appends
 * to it. Pull-to-refresh and load-more talk to the task only through the shared fields pageNum and
 * type, and the task reads the response from proxyDayIncomeResponse, which the HTTP handler fills
 * in.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.adapter.MyIncomeDayDetailAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.AccountTypeEnum;
import com.jd.o2o.lp.domain.ProxyDayIncomeResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * //点击某一天，跳转到详情页面。有物流明细和收入明细。
 */
@Deprecated
public class MyIncomeDetailActivity extends BaseActivity {


    /**
     * 1-based page sent as requestPageNum. The value 1 makes onPostExecute build a fresh adapter,
     * and higher values append to the current one. A failed load-more steps it back by one.
     */
    private int pageNum = 1;

    @InjectView
    ListView listview;

    /**
     * Day passed in by the caller; it is both sent as the request's date field and shown in the
     * right-hand header text.
     */
    @InjectExtra(key = "date")
    String date;

    // 奖励选项的父容容器
    @InjectView
    LinearLayout rewardRoot;

    @InjectView
    TextView title;
    @InjectView
    TextView right;

    //    异常类型。
    @InjectView
    TextView typeTitle;
    //    异常金额后面的（元）备注
    @InjectView
    TextView moneyTitle;

    //是否是第三方的。
    private boolean isThird;

    /**
     * Replaced whenever page 1 loads successfully; later pages add their rows to this same
     * instance.
     */
    private MyIncomeDayDetailAdapter adapter;

    @InjectView
    RefreshLayout swipeContainer;
    private LayoutInflater inflater;

    private ProxyDayIncomeResponse proxyDayIncomeResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myincome_detail);
        initViews();
        loadData();
    }

    @OnClick(id = R.id.leftBtn)
    void clickLeft() {
        finish();
    }

    /**
     * Which action started the current load: 0 for the first load in onCreate, 1 for
     * pull-to-refresh and 2 for load-more. onPostExecute uses it to decide footer and
     * loading-state handling and whether a failure rolls pageNum back.
     */
    private int type = 0;

    private void initViews() {
        // Third-party accounts are detected by comparing the account type code; for them the type
        // and amount column headings are hidden.
        isThird = User.currentUser().acountType == AccountTypeEnum.THETHIRD_COMPANY.getCode();
        title.setText(R.string.income_detail);
        right.setText(date);
        if (isThird) {
            typeTitle.setVisibility(View.GONE);
            moneyTitle.setVisibility(View.GONE);
        } else {
            typeTitle.setVisibility(View.VISIBLE);
            moneyTitle.setVisibility(View.VISIBLE);
        }
//      页面刷新
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work runs 300 ms later on mHandler. It clears any load-more footer
                // and loading flag before reloading page 1.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.hideFooterView();
                        swipeContainer.setLoading(false);
                        // 初始化加载，加载第一页.
                        pageNum = 1;
                        type = 1;
                        loadData();
                    }
                }, 300);
            }
        });
        // 页面加载
        swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {

                // Load-more waits 1500 ms before advancing the page and loading, so the footer
                // stays visible meanwhile.
                swipeContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        type = 2;
                        loadData();
                    }
                }, 1500);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_purple, android.R.color.holo_orange_light);
    }


    private void loadData() {
        // A new task object is built for every load; the view returned by showLoading() is handed
        // to BaseAsyncTask.
        AsyncTaskExecutor.executeAsyncTask(new GetDayIncomeTask(showLoading()));
    }


    class GetDayIncomeTask extends BaseAsyncTask<String, String[], Integer> {

        public GetDayIncomeTask(View showLoading) {
            super(showLoading);
        }

        /**
         * Builds a JSON body with deliveryManId, date, requestPageNum and pageSize, then signs the
         * URL through AppUtils.getUrlBuilder with version "1.1" and posts it. Returns 0 when a
         * response was parsed and -2 for any exception or missing response.
         */
        @Override
        protected Integer onExecute(String... params) {

            try {
                // 构造参数
                JSONObject body = new JSONObject();
                body.put("deliveryManId", User.currentUser().id);
                body.put("date", date);
                body.put("requestPageNum", pageNum);
                body.put("pageSize", Constant.getPageSize());

                UrlBuilder builder = new UrlBuilder(APIConstant.PROXY_DAY_INCOME_DETAIL_URL);
                builder = AppUtils.getUrlBuilder(builder, body, "1.1");
                String url = builder.buildUrl();
                // Cleared before every request so a response left over from an earlier page can
                // never pass the null check below.
                proxyDayIncomeResponse = null;
                RestClient.post(url, body, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headers) {
                        try {
                            proxyDayIncomeResponse = RestUtil.parseAs(ProxyDayIncomeResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {
                    }

                });

                // A null response, whether from onFail or a parse error, is
                // turned into the -2 failure code.
                if (proxyDayIncomeResponse == null) {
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

        /**
         * Always stops the refresh spinner, and ends the load-more state when type is 2, before
         * looking at the outcome.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            swipeContainer.setRefreshing(false);
            if (type == 2) {
                swipeContainer.setLoading(false);
            }
            // The reward rows are rebuilt on every successful page, load-more included. An empty
            // incomeList leaves the list and more-data state as they were.
            if (isOk(result, proxyDayIncomeResponse) && proxyDayIncomeResponse.result != null) {
                addReward(proxyDayIncomeResponse.result);
                if (Lists.isNoBlank(proxyDayIncomeResponse.result.incomeList)) {
                    listview.setVisibility(View.VISIBLE);

                    // Page 1 swaps in a new adapter, so a refresh drops old rows: after two
                    // load-mores pageNum is 3, and refreshing resets it to 1 and shows only the
                    // first page.
                    if (pageNum == 1) {
                        adapter = new MyIncomeDayDetailAdapter(mContext, proxyDayIncomeResponse.result.incomeList);
                        listview.setAdapter(adapter);
                    } else if (pageNum > 1) {
                        adapter.add(proxyDayIncomeResponse.result.incomeList);
                    }

                    // When the server says there is no next page, load-more is switched off and
                    // the footer hidden; otherwise load-more stays enabled.
                    if (!proxyDayIncomeResponse.page.hasNext) {
                        swipeContainer.setMoreData(false);
                        swipeContainer.hideFooterView();
                    } else {
                        swipeContainer.setMoreData(true);
                    }
                    if (type == 1) {
                        swipeContainer.hideFooterView();
                    }
                }

            } else {
                // Rolling the page back after a failed load-more makes the next attempt ask for
                // the same page: page 3 fails, pageNum returns to 2, and the next load-more
                // requests 3 again.
                if (type == 2) {
                    pageNum--;
                }
                toast("数据获取失败");
            }
        }
    }

    /**
     * Clears rewardRoot, then adds one row for the main reward when its title is not blank, with
     * the amount turned into text by string concatenation. It then adds one row for each entry in
     * harvestList.
     */
    private void addReward(ProxyDayIncomeResponse.ProxyDayIncomeResult incomeResult) {
        rewardRoot.removeAllViews();
        if (StringUtils.isNotBlank(incomeResult.rewardTitle)) {
            addRewardView(incomeResult.rewardTitle, incomeResult.rewardAmount + "");
        }
        if (Lists.isNoBlank(incomeResult.harvestList)) {
            for (ProxyDayIncomeResponse.GeneralizeReward generalizeReward : incomeResult.harvestList) {
                addRewardView(generalizeReward.harvestTitle, generalizeReward.harvestAmount);
            }
        }
    }

    /**
     * The inflater is created on first use and then reused. Each row is inflated without a parent,
     * filled with title and value, and appended to rewardRoot.
     */
    private void addRewardView(String title, String value) {
        if (inflater == null) {
            inflater = LayoutInflater.from(mContext);
        }
        View convertView = inflater.inflate(R.layout.cell_income_reward, null);
        TextView remainTitle = (TextView) convertView.findViewById(R.id.incomeRewardTitle);
        TextView remainValue = (TextView) convertView.findViewById(R.id.incomeRewardValue);
        remainTitle.setText(title);
        remainValue.setText(value);
        rewardRoot.addView(convertView);
    }
}
