/*
 * Shows the courier's grabbed delivery tasks under three tabs: awaiting pickup (status "20"),
 * awaiting delivery (status "30") and history. Selecting a tab calls changeSelect, which sets
 * currentIndex and starts a GetAlreadyTaskListTask. That task fetches one page into
 * alreadyTaskResponse, then in onPostExecute replaces or extends the adapter and caches tab 0 and
 * tab 1 pages in TaskOrderTable, which changeSelect shows when there is no network.
 * Pull-to-refresh and load-more change pageNum and post GetCompletedEvent; onGetCompletedEvent
 * records the gesture in type and starts a task. pageNum, type, currentIndex and
 * alreadyTaskResponse are shared by the listeners, event handlers and tasks.
 */
package com.jd.o2o.lp.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenrorio.saf.async.AsyncTask;
import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.AlreadyTaskAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.domain.CombineToOrder;
import com.jd.o2o.lp.domain.GetAlreadyGrapOrderListRequest;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.db.TaskOrderTable;
import com.jd.o2o.lp.domain.event.GetCompletedEvent;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.MessageStatusUpdateEvent;
import com.jd.o2o.lp.domain.event.RefreshAlreadyEvent;
import com.jd.o2o.lp.domain.event.SelectAlreadyViewEvent;
import com.jd.o2o.lp.domain.event.SelectTaskEvent;
import com.jd.o2o.lp.domain.event.ShowRedPointEvent;
import com.jd.o2o.lp.domain.event.TopLeftMenuEvent;
import com.jd.o2o.lp.domain.event.TopRightMenuEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.task.UnReadMessageTask;
import com.jd.o2o.lp.ui.AlreadyTabView;
import com.jd.o2o.lp.ui.FloatListView;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已抢任务列表主界面
 */
public class AreadyTaskFragment extends BaseFragment {
    /**
     * Name of the preferences store where changeSelect saves the chosen tab as "select_index".
     */
    private static final String SPKey = "TaskInfo";
    @InjectView
    ImageView reddotIcon;
    @InjectView
    LinearLayout tipImg;
    @InjectView
    LinearLayout topTitleLL;
    @InjectView
    AlreadyTabView alreadyView;
    @InjectView
    FloatListView listview;
    @InjectView
    RefreshLayout swipeContainer;
    /**
     * One-based page the next list request asks for: reset to 1 on tab change, pull-to-refresh and
     * dialog loads, and incremented by load-more. Tasks read it when they run, not when they are
     * created.
     */
    private int pageNum = 1;
    /**
     * Which gesture started the current load: 0 is a dialog load, 1 is pull-to-refresh and 2 is
     * load-more. onPostExecute uses it to close the matching footer or loading state.
     */
    private int type = 0;
    private AlreadyTaskAdapter adapter;
    /**
     * Written by the HTTP success callback and read in onPostExecute. Each request nulls it first,
     * so a failed request cannot reuse an older page.
     */
    private AlreadyTaskResponse alreadyTaskResponse;
    private HttpResponse cancelTaskResponse;
    /**
     * Selected tab, 0 to 2. It is passed to GetAlreadyTaskListTask as the status code of the
     * request.
     */
    private int currentIndex = 0;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor;
    /**
     * Latest list task started, so that changeSelect can cancel it if it is still running.
     */
    private GetAlreadyTaskListTask getCompletedTaskListTask;

    public static AreadyTaskFragment newInstance(int position) {

        AreadyTaskFragment fragment = new AreadyTaskFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_already_task, container, false);
        // Injection fills the @InjectView fields, so it must run before initViews touches them.
        Injector.injectInto(this, v);
        initViews();
        return v;
    }

    /**
     * pointClickData is named as the after hook of this click. It passes the clicked view and
     * handler method to dataPoint4ClickEvent.
     */
    @OnClick(after = "pointClickData", id = R.id.layout_titlebar_right)
    void clickRightIcon() {
        TopRightMenuEvent event = new TopRightMenuEvent();
        eventBus.post(event);
    }

    public void pointClickData(Method method, View view) {
        dataPoint4ClickEvent(AreadyTaskFragment.this, view, method, null);
    }

    @OnClick(id = R.id.layout_titlebar_left)
    public void leftMenu() {
        eventBus.post(new TopLeftMenuEvent());
    }

    /**
     * Starts a load for the current tab without cancelling an earlier task, unlike changeSelect.
     * isShowing decides whether the loading dialog appears.
     */
    void initData(boolean isShowing) {
        getCompletedTaskListTask = new GetAlreadyTaskListTask(isShowing, currentIndex);
        AsyncTaskExecutor.executeAsyncTask(getCompletedTaskListTask);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, it goes back to the first tab.
        if (!hidden) {
            alreadyView.setSelect(0);
        }
    }


    void initViews() {
        // The editor is kept in a field so changeSelect can write the tab index on every switch.
        sp = AppUtils.getSharedPreferences(SPKey);
        editor = sp.edit();
        String[] titles = {"待取货", "待妥投", "历史订单"};

        alreadyView.setDataAdapter(titles);
        alreadyView.setOnItemSelectListener(new AlreadyTabView.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                changeSelect(position);
            }
        });
        alreadyView.setSelect(0);
        // Load-more starts off and is turned on only when a response reports page.hasNext.
        swipeContainer.setMoreData(false);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!SAFUtils.checkNetworkStatus(LPApp.getInstance())) {
                    toast(R.string.network_error);
                } else {
                    // After a 300 ms delay, the refresh goes back to page 1 and posts a refresh
                    // event. onGetCompletedEvent turns that event into type 1 and a request
                    // without a dialog.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.hideFooterView();
                            swipeContainer.setLoading(false);
                            pageNum = 1;
                            GetCompletedEvent event = new GetCompletedEvent.EventBuilder().isShowDialog(false).isRefresh(true).build();
                            eventBus.post(event);
                        }
                    }, 300);
                }
            }
        });
        swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                swipeContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageNum is incremented before the event is posted, so the task asks for
                        // the next page. For example, after page 1 this sends 2, and onPostExecute
                        // then appends to the adapter instead of replacing it.
                        pageNum++;
                        GetCompletedEvent event = new GetCompletedEvent.EventBuilder().isShowDialog(false).isLoadMore(true).build();
                        eventBus.post(event);
                    }
                }, 300);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_purple, android.R.color.holo_orange_light);
        // Counts unread messages once the views exist. The result reaches the red dot through
        // ShowRedPointEvent.
        AsyncTaskExecutor.executeAsyncTask(new UnReadMessageTask(getActivity(), eventBus));
    }

    void changeSelect(int index) {
        // Detaches the old tab's rows so they are not shown while the new tab loads.
        listview.setAdapter(null);
        List<TaskOrderTable> data = null;
        switch (index) {
            case 0:
                topTitleLL.setVisibility(View.GONE);
                editor.putInt("select_index", 0);
                // Cached rows for the tab are read up front, but they are only displayed in the
                // offline branch below.
                data = new TaskOrderTable().findTaskByTaskStatus("20");
                break;
            case 1:
                topTitleLL.setVisibility(View.GONE);
                editor.putInt("select_index", 1);
                data = new TaskOrderTable().findTaskByTaskStatus("30");
                break;
            case 2:
                // The history tab shows the extra title row and has no local cache.
                topTitleLL.setVisibility(View.VISIBLE);
                editor.putInt("select_index", 2);
                break;
        }
        // commit writes the preference synchronously before the load starts.
        editor.commit();
        pageNum = 1;
        currentIndex = index;
        if (SAFUtils.checkNetworkStatus(mContext)) {
            // Cancels an unfinished request for the previous tab before starting one for the new
            // tab, since both would write the shared alreadyTaskResponse and adapter.
            if (getCompletedTaskListTask != null && getCompletedTaskListTask.getStatus() != AsyncTask.Status.FINISHED) {
                getCompletedTaskListTask.cancel(true);
            }
            getCompletedTaskListTask = new GetAlreadyTaskListTask(true, currentIndex);
            AsyncTaskExecutor.executeAsyncTask(getCompletedTaskListTask);
        } else {
            // With no network, tab 2 never enters this branch. The adapter built here is
            // attached to the list, so the cached tasks are shown.
            if (index == 0 || (index == 1 && data != null)) {
                List<AlreadyTaskResponse.Task> taskList = new ArrayList<AlreadyTaskResponse.Task>();
                for (TaskOrderTable taskTable : data) {
                    // Each cached table row is turned back into a Task, so the same adapter type
                    // renders both online and offline data.
                    taskList.add(new AlreadyTaskResponse.Task(taskTable));
                }
                adapter = new AlreadyTaskAdapter(mContext, taskList, eventBus);
                listview.setAdapter(adapter);
            }
        }

    }

    @Subscribe
    public void onGetCompletedEvent(GetCompletedEvent event) {
        // A dialog load always restarts at page 1 with type 0. Otherwise pageNum was already set
        // by the listener that posted the event, and only type is updated.
        if (event.isShowDialog()) {
            pageNum = 1;
            type = 0;
            getCompletedTaskListTask = new GetAlreadyTaskListTask(true, currentIndex);
            AsyncTaskExecutor.executeAsyncTask(getCompletedTaskListTask);
        } else {
            if (event.isRefresh()) {
                type = 1;
            } else if (event.isLoadMore()) {
                type = 2;
            }
            getCompletedTaskListTask = new GetAlreadyTaskListTask(false, currentIndex);
            AsyncTaskExecutor.executeAsyncTask(getCompletedTaskListTask);
        }

    }


    /**
     * 选中指定标签
     */
    @Subscribe
    public void onSelectAlreadyViewEvent(SelectAlreadyViewEvent event) {
        alreadyView.setSelect(event.position);
    }

    /**
     * 按任务状态切换到对应标签
     */
    @Subscribe
    public void onSelectTaskEvent(SelectTaskEvent event) {

        // The status ordinal is used directly as the tab index: ordinal 1 selects tab 1 (awaiting
        // delivery). Statuses with an ordinal above 2 are ignored.
        if (event.taskStatus.ordinal() <= 2) {
            changeSelect(event.taskStatus.ordinal());
        }
    }

    /**
     * 刷新列表
     */
    @Subscribe
    public void onRefreshList(RefreshAlreadyEvent event) {
        // Reloads without a dialog, using the current pageNum and type as they stand.
        initData(false);
    }

    /**
     * 统计未读消息
     */
    @Subscribe
    public void onMessageStatusUpdateEvent(MessageStatusUpdateEvent event) {
        AsyncTaskExecutor.executeAsyncTask(new UnReadMessageTask(getActivity(), eventBus));
    }


    /**
     * 是否显示红点
     */
    @Subscribe
    public void onShowRedPointEvent(ShowRedPointEvent event) {
        // Visibility changes are run through runOnUiThread, so this event can be handled from any
        // thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (User.currentUser().hasUnreadMsg) {
                    reddotIcon.setVisibility(View.VISIBLE);
                } else {
                    reddotIcon.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Asks the server to cancel a grabbed order for the current courier. On success it shows the
     * server message, refreshes the counts and reloads the current tab. Constructors without IDs
     * leave taskId and deliveryOrderId at 0 and cityId at null.
     */
    class CancelTask extends BaseAsyncTask<String, String[], Integer> {
        private long taskId;
        private long deliveryOrderId;
        private String cityId;

        public CancelTask() {
            super();
        }

        public CancelTask(View showLoading, long taskId, long deliveryOrderId, String cityId) {
            super(showLoading);
            this.taskId = taskId;
            this.deliveryOrderId = deliveryOrderId;
            this.cityId = cityId;
        }

        public CancelTask(View showLoading) {
            super(showLoading);

        }

        @Override
        protected Integer onExecute(String... args) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("taskId", taskId);
                postBody.put("deliveryOrderId", deliveryOrderId);
                postBody.put("cityId", cityId);

                // Cleared before each request, so a null value afterwards can only come from this
                // call.
                cancelTaskResponse = null;
                // The request body carries the courier ID, task ID, delivery order ID and city ID,
                // and is sent with version "1.1".
                LPHttpClient.request(APIConstant.CANCEL_GRABED_ORDER, postBody, eventBus, false, "1.1", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            cancelTaskResponse = RestUtil.parseAs(HttpResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {
                    }
                });

                // Null here means the success callback did not produce a parsed response, either
                // through onFail or a parse error. The task then reports -2.
                if (cancelTaskResponse == null) {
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

            if (isOk(result, cancelTaskResponse)) {
                toast(cancelTaskResponse.msg);
                eventBus.post(new GetCountEvent());
                // Reloading through changeSelect also cancels any list task still in flight.
                changeSelect(currentIndex);
            } else if (!isGWErrorAndResponseIsNull(cancelTaskResponse)) {
                // The generic failure toast appears only when isGWErrorAndResponseIsNull is false
                // and the response is missing or has a blank msg.
                if (cancelTaskResponse == null || !StringUtils.isNotBlank(cancelTaskResponse.msg)) {
                    toast("操作失败");
                }
            }
        }
    }

    /**
     * 获取抢过的运单列表
     */
    class GetAlreadyTaskListTask extends BaseAsyncTask<String, String[], Integer> {
        // 0 已抢待取货，1 已点待妥投 2 已完成
        private int statusCode = 0;
        /**
         * When true, the task shows a loading dialog in onPreExecute and dismisses it in
         * onPostExecute.
         */
        private boolean show = false;

        /**
         * statusCode is the tab index, 0 to 2, and is sent as the request status.
         */
        public GetAlreadyTaskListTask(boolean show, int statusCode) {
            this.statusCode = statusCode;
            this.show = show;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (show) {
                showLoading();// 显示对话框
            }
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {

                // pageNum is read here, when the task runs, so this request carries whatever page
                // the listeners last set.
                GetAlreadyGrapOrderListRequest request = new GetAlreadyGrapOrderListRequest(statusCode, pageNum);
                JSONObject postBody = (JSONObject) JSON.toJSON(request);
                alreadyTaskResponse = null;
                // The history tab uses its own endpoint and logs the raw reply. Tabs 0 and 1 share
                // the grab list endpoint, and both calls use version "1.2".
                if (statusCode == 2) {
                    LPHttpClient.request(APIConstant.GET_ALREADY_History_ORDER_LIST, postBody, eventBus, true, "1.2", new LPHttpClient.ResponseHandle() {
                        @Override
                        public void onSuccess(String content, Map<String, List<String>> header) {
                            try {
                                L.e(content);
                                alreadyTaskResponse = RestUtil.parseAs(AlreadyTaskResponse.class, content);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(RestException exception) {
                        }
                    });

                } else {
                    LPHttpClient.request(APIConstant.GET_ALREADY_GRAP_ORDER_LIST, postBody, eventBus, true, "1.2", new LPHttpClient.ResponseHandle() {
                        @Override
                        public void onSuccess(String content, Map<String, List<String>> header) {
                            try {
                                alreadyTaskResponse = RestUtil.parseAs(AlreadyTaskResponse.class, content);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(RestException exception) {
                        }
                    });

                }

                // As in CancelTask, a null response after the call is turned into result -2.
                if (alreadyTaskResponse == null) {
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
            if (show) {
                dismissDialog();
            }
            swipeContainer.setRefreshing(false);
            // Counts are refreshed after every load, whether it succeeded or failed.
            eventBus.post(new GetCountEvent());
            if (isOk(result, alreadyTaskResponse)) {
                if (pageNum == 1) {
                    // An empty first page is replaced by an empty list so the cache loop below can
                    // iterate it. The empty-state tip is shown instead of the list.
                    if (Lists.isBlank(alreadyTaskResponse.result)) {
                        alreadyTaskResponse.result = new ArrayList<AlreadyTaskResponse.Task>();
                        listview.setVisibility(View.GONE);
                        tipImg.setVisibility(View.VISIBLE);
                    } else {
                        listview.setVisibility(View.VISIBLE);
                        tipImg.setVisibility(View.GONE);
                        if (statusCode == 2) {
                            // History results are regrouped by CombineToOrder.combineToOrders
                            // before display. Tabs 0 and 1 use the tasks as returned.
                            adapter = new AlreadyTaskAdapter(mContext, CombineToOrder.combineToOrders(alreadyTaskResponse.result), eventBus);
                        } else {
                            adapter = new AlreadyTaskAdapter(mContext, alreadyTaskResponse.result, eventBus);
                        }

                        listview.setAdapter(adapter);
                    }
                } else if (pageNum > 1) {
                    // Later pages are appended to the adapter built for page 1, and an empty later
                    // page changes nothing.
                    if (Lists.isNoBlank(alreadyTaskResponse.result)) {
                        if (statusCode == 2) {
                            adapter.add(CombineToOrder.combineToOrders(alreadyTaskResponse.result));
                        } else {
                            adapter.add(alreadyTaskResponse.result);
                        }
                    }
                }
                // page.hasNext alone decides whether load-more stays enabled.
                if (!alreadyTaskResponse.page.hasNext) {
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
                // 清空数据库
                if (statusCode != 2) {
                    if (pageNum == 1) {
                        new TaskOrderTable().deleteTaskByTaskStatus(statusCode == 0 ? "20" : "30");
                    }
                    for (AlreadyTaskResponse.Task task : alreadyTaskResponse.result) {
                        new TaskOrderTable(task).save();
                    }
                }
            } else {
                // On failure the last adapter is reattached, because changeSelect may have
                // detached it. If no adapter exists yet, the empty-state tip is shown.
                if (adapter == null) {
                    listview.setVisibility(View.GONE);
                    tipImg.setVisibility(View.VISIBLE);
                } else {
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                if (type == 2) {
                    swipeContainer.setLoading(false);
                }
            }
        }
    }
}
