/*
 * Shows the signed-in delivery man's score history as a paged list with pull-to-refresh and
 * load-more. onCreate shows the total passed in the intent and starts the first fetch. Refresh and
 * load-more set pageNum and type, then post a GetScoreDetailEvent whose subscriber starts a new
 * GetIntegrateListTask. The task asks for pageNum with 10 rows per page, then replaces the adapter
 * on page 1 or appends on later pages, using type to decide how to reset the footer.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.adapter.ScoreListAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.ScoreDetailListResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GetScoreDetailEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.ui.RefreshLayout;

import java.io.IOException;
import java.util.List;
import java.util.Map;

//获取积分详情列表
public class ScoreDetailListActivity extends BaseActivity {
    @InjectView
    private ListView listview;
    @InjectView
    private TextView title;
    @InjectView
    private TextView right;
    @InjectView
    private TextView tvScore;
    @InjectView
    private ImageView noData;
    @InjectView
    private RefreshLayout swipeContainer;

    private List<ScoreDetailListResponse.OrderScore> detailList;
    private ScoreListAdapter adapter;

    /**
     * Total score from the intent extra "score"; stays null when the extra is absent, and initView
     * then shows "0".
     */
    private String toTalScore;

    /**
     * Which action started the latest fetch: 0 for the first load from onCreate, 1 for
     * pull-to-refresh, 2 for load-more; onPostExecute reads it to reset the footer and loading
     * state.
     */
    int type = 0;
    /**
     * Page sent as pageNo, counting from 1; reset to 1 on refresh, raised by load-more and lowered
     * again when a load-more brings nothing.
     */
    private int pageNum = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrating);
        // initData must run first so toTalScore is read from the intent before tvScore is filled.
        initData();
        initView();
    }

    private void initData() {
        if (getIntent().getStringExtra("score") != null) {
            toTalScore = getIntent().getStringExtra("score");
        }
        GetIntegrateListTask integrateListTask = new GetIntegrateListTask();
        AsyncTaskExecutor.executeAsyncTask(integrateListTask);

    }


    private void initView() {
        title.setText(R.string.integrate_title);
        right.setTextSize(SAFUtils.px2dip(this, 42));
        right.setText(R.string.title_myprivilege);
        tvScore.setText(StringUtils.isNotBlank(toTalScore) ? toTalScore : "0");
        swipeContainer.setMoreData(false);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (SAFUtils.checkNetworkStatus(LPApp.getInstance())) {
                    // The reload runs 300 ms later on the handler; it sets page 1 and type 1
                    // before posting, since the task reads both fields.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.hideFooterView();
                            swipeContainer.setLoading(false);
                            pageNum = 1;
                            type = 1;
                            eventBus.post(new GetScoreDetailEvent());
                        }
                    }, 300);
                } else {
                    toast(R.string.network_error);
                }

            }
        });
        swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Advances the page before the fetch; if that page loads nothing, onPostExecute
                // steps it back, e.g. 3 returns to 2 so the next try asks for 3 again.
                pageNum++;
                type = 2;
                eventBus.post(new GetScoreDetailEvent());
            }
        });
    }

    @OnClick(id = R.id.left_btn)
    public void leftBack() {
        finish();
    }


    @OnClick(id = R.id.right_button)
    public void rightButton() {
        Bundle extral = new Bundle();
        extral.putString("h5url", APIConstant.MY_PRIVILEGE_URL);
        extral.putBoolean("h5get", true);
        router.open("lp/my_privige", this, extral);
    }

    /**
     * Sizes the list and the swipe layout to the summed height of every row plus the dividers
     * between rows, e.g. three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. Each row
     * is built through the adapter and measured unconstrained; the swipe layout's params are cast
     * to LinearLayout.LayoutParams, so its parent must be a LinearLayout or the cast throws.
     */
    public static void setListViewHeightBasedOnChildren(RefreshLayout swipe, ListView listView) {
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) swipe.getLayoutParams();
        layoutParams.height = params.height;
        swipe.setLayoutParams(layoutParams);
        listView.setLayoutParams(params);
    }


    /**
     * Each event starts a fresh task, so every fetch begins with a null response.
     */
    @Subscribe
    public void onGetScoreDetailEvent(GetScoreDetailEvent event) {
        GetIntegrateListTask integrateListTask = new GetIntegrateListTask();
        AsyncTaskExecutor.executeAsyncTask(integrateListTask);
    }


    // 获取积分明细list
    class GetIntegrateListTask extends BaseAsyncTask<String, String[], Integer> {
        private ScoreDetailListResponse response;

        @Override
        protected Integer onExecute(String... param) {
            try {
                JSONObject json = new JSONObject();
                json.put("deliveryManId", User.currentUser().id);
                json.put("pageNo", pageNum);  // 分页参数
                json.put("pageSize", 10);  // 每页条数

                // response is checked right after request returns, so the success callback must
                // have run by then; onFail does nothing, leaving response null.
                LPHttpClient.request(APIConstant.GET_DELIVERYMAN_SCORE_ITEMS, json,
                        eventBus, false, "1.0", new LPHttpClient.ResponseHandle() {
                            @Override
                            public void onSuccess(String content, Map<String, List<String>> headers) {
                                try {
                                    response = RestUtil.parseAs(ScoreDetailListResponse.class, content);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(RestException e) {

                            }
                        });

                // A missing or unparsable reply becomes an IOException and result -2; any other
                // exception gives -1.
                if (response == null) {
                    throw new IOException();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            swipeContainer.setRefreshing(false);
            boolean loaded = false;
            // Only a non-empty result list counts as loaded; an empty list shows no toast but
            // leaves loaded false.
            if (isOk(result, response) && response.result != null) {
                if (Lists.isNoBlank(response.result)) {
                    loaded = true;
                    // Page 1 replaces the list and adapter, which is how a refresh drops older
                    // rows; later pages append.
                    if (pageNum == 1) {
                        detailList = response.result;
                        adapter = new ScoreListAdapter(ScoreDetailListActivity.this, detailList, eventBus);
                        listview.setAdapter(adapter);
                    } else if (pageNum > 1) {
                        adapter.add(response.result);
                    }

                    if (!response.page.hasNext) {
                        swipeContainer.setMoreData(false);
                        swipeContainer.hideFooterView();
                    } else {
                        swipeContainer.setMoreData(true);
                    }
                    if (type == 1) {
                        swipeContainer.hideFooterView();
                    }
                    if (type == 2) {
                        swipeContainer.setLoading(false);
                    }
                }
            } else {
                toast("数据获取失败");
            }
            // A load-more that failed or came back empty rolls pageNum back and closes the footer
            // so the same page can be asked for again.
            if (!loaded && type == 2) {
                if (pageNum > 1) {
                    pageNum--;
                }
                swipeContainer.setLoading(false);
                swipeContainer.hideFooterView();
            }

            // The empty image shows when no adapter exists yet or it has no rows.
            if (adapter == null || adapter.getCount() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }

        }
    }

}
