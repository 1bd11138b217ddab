/*
 * Shows the details of one delivery order, with one tab per sub-order of a combined order in a
 * ViewPager. The delivery order id comes from the launch extras, or later from a refresh event,
 * and drives OrderDetailTask, which posts it with the current user's id to the order-detail API
 * and parses the reply. On success the task stores the response in the activity's fields, sets the
 * subtitle from the task status, and tells the pager and tab strip to recount, so the adapter
 * builds one page per combined order. When the subtitle is visible, a tap on it opens a
 * pickup-exception or completion-exception screen with the order's ids.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragmentActivity;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.OrderDetailResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.RefreshOrderDetailEvent;
import com.jd.o2o.lp.fragment.OrderDetailFragment;
import com.jd.o2o.lp.http.LPHttpClient;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 * 复合型订单详情(组合单)
 */
public class OrderDetail2Activity extends BaseFragmentActivity {

    /**
     * DELIVERY_ORDER_ID names the launch extra read into deliveryOrderId; it, TASK_ID and CITY_ID
     * are also the keys of the bundle built in clickSubTitle.
     */
    public static final String SOURCE_ID = "sourceSysId";
    public static final String DELIVERY_BILL_NO = "deliveryBillNo";
    public static final String SRC_ORDER_NO = "srcOrderNo";
    public static final String CITY_ID = "cityId";
    public static final String DELIVERY_ORDER_ID = "deliveryOrderId";
    public static final String TASK_ID = "taskId";
    public static final String DELIVERY_ORDER_NO = "deliveryOrderNo";
    public static final String TASK_NO = "taskNo";

    /** 子标题 */
    @InjectView
    TextView mSubTitle;
    @InjectView
    ViewPager viewPager;
    @InjectView
    TabPageIndicator tabPageIndicator;

    @InjectExtra(key = DELIVERY_ORDER_ID)
    private long deliveryOrderId;

    /**
     * orderDetail, order and response are set only in onPostExecute after a successful load;
     * getCount and clickSubTitle read them, so both do nothing until the first load succeeds.
     */
    private OrderDetailResponse.OrderDetail orderDetail;

    /**
     * Keeps the previous load's task if a later reply carries no deliveryTask.
     */
    private OrderDetailResponse.OrderData order;

    OrderDetailResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_2);
        L.e("deliveryOrderId : " + deliveryOrderId);
        // An id of zero is treated as no order: nothing is requested and a failure toast is shown,
        // leaving the pager empty.
        if (deliveryOrderId != 0) {
            AsyncTaskExecutor.executeAsyncTask(new OrderDetailTask(deliveryOrderId), new String[0]);
        } else {
            toast(R.string.fail_load);
        }
        // The adapter is set while orderDetail is still null, so the pager starts with zero pages
        // until onPostExecute calls notifyDataSetChanged.
        initView();
    }

    private void initView() {
        FragmentPagerAdapter adapter = new OrderDetailAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabPageIndicator.setViewPager(viewPager);
    }

    /**
     * Status 20 shows the pickup-exception subtitle and 30 the completion-exception one; 10 and
     * every other value leave it hidden. The same two values pick the screen in clickSubTitle.
     */
    private void btnByStatus(int status) {
        mSubTitle.setVisibility(View.GONE);
        switch (status) {
            case 10:
                break;
            // 取件异常
            case 20:
                mSubTitle.setVisibility(View.VISIBLE);
                mSubTitle.setText(R.string.order_detail_exception_get);
                break;
            // 完成异常
            case 30:
                mSubTitle.setVisibility(View.VISIBLE);
                mSubTitle.setText(R.string.order_detail_exception_end);
                break;
            default:
                mSubTitle.setVisibility(View.GONE);
                break;

        }
    }

    @OnClick(id = R.id.sub_title_textview)
    public void clickSubTitle() {
        // For example, taskStatus 20 opens lp/take_good_fail and 30 opens lp/end_task_fail, each
        // with the order's deliveryOrderId, taskId and cityId; any other status does nothing.
        if (order != null) {
            // 取件异常
            if (order.taskStatus == 20) {
                Bundle bundle = new Bundle();
                bundle.putLong(DELIVERY_ORDER_ID, order.deliveryOrderId);
                bundle.putLong(TASK_ID, order.taskId);
                bundle.putString(CITY_ID, order.cityId);
                router.open("lp/take_good_fail", mContext, bundle);
                // 完成异常
            } else if (order.taskStatus == 30) {
                Bundle bundle = new Bundle();
                bundle.putLong(DELIVERY_ORDER_ID, order.deliveryOrderId);
                bundle.putLong(TASK_ID, order.taskId);
                bundle.putString(CITY_ID, order.cityId);
                router.open("lp/end_task_fail", mContext, bundle);
            }
        }
    }

    @OnClick(id = R.id.titlebar_left_textview)
    public void clickBack() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Looks up the private field declared on Fragment; a missing field or denied access is
            // rethrown as an unchecked exception.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            // The field belongs to Fragment, so an Activity instance has nothing to clear.
            L.e(e);
        }
    }

    @Subscribe
    public void onRefreshOrderDetailEvent(RefreshOrderDetailEvent event) {
       // An event that names an order, the one picked in the title strip, switches to it; later
       // refreshes reload that order.
       if (event.deliveryOrderId != 0) {
           // A zero id in the event keeps the current id, so the reload targets the same order.
           deliveryOrderId = event.deliveryOrderId;
       }
       refreshData();
    }

    private void refreshData() {
        AsyncTaskExecutor.executeAsyncTask(new OrderDetailTask(deliveryOrderId), new String[0]);
    }
    /**
     * 加载订单详情
     */
    class OrderDetailTask extends BaseAsyncTask<String, String[], Integer> {

        private OrderDetailResponse orderDetailResponse;

        /**
         * Copied at construction, so a later refresh event that changes the activity's id does not
         * alter a request already built.
         */
        private long deliveryOrderId;

        public OrderDetailTask(long deliveryOrderId) {
            super(loading());
            this.deliveryOrderId = deliveryOrderId;
        }

        @Override
        protected Integer onExecute(String... input) {
            try {
                JSONObject params = new JSONObject();
                params.put("deliveryId", deliveryOrderId);
                params.put("deliveryManId", User.currentUser().id);
                L.e(params);
                // The null check below reads the field right after request returns, so a reply
                // counts only if onSuccess has stored it by then. A parse failure or a call to
                // onFail leaves the field null, and the task returns -2.
                LPHttpClient.request(APIConstant.ORDER_DETAIL,params,eventBus,true,"1.0", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            L.e("content : " + content);
                            orderDetailResponse = RestUtil.parseAs(OrderDetailResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (orderDetailResponse == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e2) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // A reply with a null result is handled as a failure and shows the same toast as a
            // failed request.
            if (isOk(result, orderDetailResponse) && orderDetailResponse.result != null) {
                orderDetail = orderDetailResponse.result;
                response = orderDetailResponse;
                if (orderDetail.deliveryTask != null) {
                    order = orderDetail.deliveryTask;
                    btnByStatus(order.taskStatus);
                }
                // Both must be told: the pager recounts pages from the new orderDetail, and the
                // tab strip rebuilds its titles.
                viewPager.getAdapter().notifyDataSetChanged();
                tabPageIndicator.notifyDataSetChanged();
            } else {
                toast(R.string.fail_load);
            }
        }
    }

    class OrderDetailAdapter extends FragmentPagerAdapter {

        public OrderDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position gets a fragment built from the same full response; the position is
            // not passed. FragmentPagerAdapter calls getItem only for positions that have no
            // fragment yet, so pages built earlier keep the response they were given.
            return OrderDetailFragment.newInstance(response);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles count from zero, so three combined orders give tabs 订单0, 订单1 and 订单2.
            return "订单" + position;
        }

        @Override
        public int getCount() {
            // 详情未加载前没有页
            if (orderDetail == null) {
                return 0;
            }
            // One page per entry in combiList, so after a load this requires combiInfo and its
            // list to be non-null.
            return orderDetail.combiInfo.combiList.size();
        }
    }
}
