/*
 * Searches the current user's delivery orders by the order number typed into searchEText and lists
 * the matches. clickSearchNo checks the input, clears the list and starts a GetSearchTaskListTask
 * with a loading view. The task posts the number with pageNum and a page size from Constant, and
 * onPostExecute fills the list or shows the tip image. Nothing in this class changes pageNum, so
 * each search asks for page 1 and builds a new adapter.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.adapter.SearchTaskAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.SearchTaskResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 *
 */
@Deprecated
public class SearchActivity extends BaseActivity {
    @InjectView
    ImageView menuIcon;
    @InjectView
    EditText searchEText;
    @InjectView
    ImageView SearchBtn;
    @InjectView
    ListView listview;

    @InjectView
    ImageView tipImg;
    /**
     * Last parsed search reply; set to null before each request, so a failed request leaves it
     * null rather than holding the previous reply.
     */
    private SearchTaskResponse alreadyTaskResponse;
    /**
     * Page sent as currentPage, counting from 1; it stays at 1 here.
     */
    private int pageNum = 1;
    private SearchTaskAdapter mAdapter;
    private GetSearchTaskListTask searchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @OnClick(id = R.id.back)
    void clickMenuIcon() {
        SAFUtils.hideSoftInputFromWindow(mContext, searchEText);
        finish();
    }

    @OnClick(id = R.id.sreach)
    void clickSearchNo() {
        // Blank input shows a prompt and the tip image instead of searching.
        if (StringUtils.isBlank(searchEText.getText().toString())) {
            toast("请输入订单号查询");
            tipImg.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            // Removes the old rows before the new search runs.
            listview.setAdapter(null);
            searchTask = new GetSearchTaskListTask(showLoading());
            AsyncTaskExecutor.executeAsyncTask(searchTask);
        }

    }

    class GetSearchTaskListTask extends BaseAsyncTask<String, String[], Integer> {

        public GetSearchTaskListTask(View llloading) {
            super(llloading);
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();

                postBody.put("deliveryOrderNo", searchEText.getText().toString()); // 订单号
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("currentPage", pageNum); // 当前第几页(PS: 从1开始)
                postBody.put("pageSize", Constant.getPageSize()); // 每页条数
                // The URL is built from SEARCH_ORDER_URL with parameters AppUtils derives from the
                // same body and version "1.0"; the body itself is also posted.
                UrlBuilder builder = new UrlBuilder(APIConstant.SEARCH_ORDER_URL);
                String urlString = AppUtils.getUrlBuilder(builder, postBody, "1.0")
                        .buildUrl();
                alreadyTaskResponse = null;
                // alreadyTaskResponse is checked right after post returns, so the success callback
                // must have run by then; onFail does nothing, leaving it null.
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headers) {
                        try {
                            L.i(content);
                            alreadyTaskResponse = RestUtil.parseAs(SearchTaskResponse.class, content);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException error) {
                    }
                });
                if (alreadyTaskResponse == null) throw new IOException();


            } catch (IOException e) {
                e.printStackTrace();
                // A missing reply and any other exception both give -2.
                return -2;
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A missing or empty result list is handled like a failure: the tip image replaces the
            // list.
            if (isOk(result, alreadyTaskResponse) && Lists.isNoBlank(alreadyTaskResponse.result)) {
                listview.setVisibility(View.VISIBLE);
                tipImg.setVisibility(View.GONE);
                // With pageNum at 1 each search replaces the adapter; the append branch only runs
                // for a later page.
                if (pageNum == 1) {
                    mAdapter = new SearchTaskAdapter(mContext, alreadyTaskResponse.result);
                    listview.setAdapter(mAdapter);
                } else if (pageNum > 1) {
                    mAdapter.add(alreadyTaskResponse.result);
                }

            } else {
                tipImg.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
        }
    }
}
