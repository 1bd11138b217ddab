/*
 * Shows one delivery task's details and drives the delivery man's actions on it: loading,
 * cancelling within a time window, picking up by hand or scan, ending delivery with an optional
 * distance check and verify code, and grabbing. OrderDetailTask fetches the detail for the id from
 * the launching intent or from the combined-order title strip. setDatas fills the views, stores
 * the shown task in the shared order field and picks the visible buttons from taskStatus. Click
 * handlers and action tasks read that field, so they do nothing until a load succeeds. Successful
 * actions post RefreshAlreadyEvent and GetCountEvent and close the screen; bus events can also
 * trigger an end, a reload or a close.
 */
package com.jd.o2o.lp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.JodaUtils;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jd.o2o.lp.adapter.OrderDetailTitleAdapter;
import com.jd.o2o.lp.adapter.OrderGoodAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.EndTaskResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.OrderDetailResponse;
import com.jd.o2o.lp.domain.TaskOrderResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.ChargeAccountEvent;
import com.jd.o2o.lp.domain.event.EndTaskEvent;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.OrderActionDoneEvent;
import com.jd.o2o.lp.domain.event.RefreshAlreadyEvent;
import com.jd.o2o.lp.domain.event.RefreshOrderDetailEvent;
import com.jd.o2o.lp.domain.event.SelectAlreadyViewEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.task.GetDeliveryTask;
import com.jd.o2o.lp.ui.HorizontalListView;
import com.jd.o2o.lp.ui.dialog.CallDialog;
import com.jd.o2o.lp.ui.dialog.CommonDialog;
import com.jd.o2o.lp.ui.dialog.MatchTakeCodeDialog;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.GrabOrderUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Bundle keys passed to the screens opened through router; DELIVERY_ORDER_ID is also the extra
     * read into deliveryOrderId when this screen starts.
     */
    public static final String DELIVERY_ORDER_NO = "deliveryOrderNo";

    public static final String DELIVERY_BILL_NO = "deliveryBillNo";

    public static final String DELIVERY_ORDER_ID = "deliveryOrderId";
    public static final String SRC_ORDER_NO = "srcOrderNo";
    public static final String SOURCE_ID = "sourceSysId";
    public static final String TASK_ID = "taskId";
    public static final String TASK_NO = "taskNo";
    public static final String CITY_ID = "cityId";

    @InjectView
    private TextView mCancel;

    @InjectView
    private HorizontalListView mTitleList;

    @InjectView
    private ScrollView mScrollView;

    @InjectView
    private TextView mOrderId;

    @InjectView
    private TextView mDeliveryId;

    @InjectView
    private TextView mOrderNo;

    @InjectView
    private TextView mShopName;

    @InjectView
    private TextView mShopAddress;

    @InjectView
    private TextView mBuyerName;

    @InjectView
    private TextView mBuyerAddress;

    @InjectView
    private TextView mRemark;

    @InjectView
    private TextView mShopGet;

    @InjectView
    private TextView mBuyerPay;

    @InjectView
    private LinearLayout mGoodsData;

    @InjectView
    private TextView mIncomePredict;

    @InjectView
    private TextView mTimePredict;

    @InjectView
    private TextView mMoney;

    @InjectView
    private TextView mNums;

    @InjectView
    private LinearLayout mRootRemark;

    @InjectView
    private TextView mSubTitle;

    @InjectView
    private LinearLayout mRootGet;

    @InjectView
    private LinearLayout mRootEnd;

    @InjectView
    private TextView mGrabOrder;

    @InjectView
    private LinearLayout mRootBtn;

    @InjectView
    private TextView mRevertion;

    /**
     * Filled from the launching intent's DELIVERY_ORDER_ID extra, and onCreate treats 0 as absent.
     * A title-strip click overwrites it, so later refreshData calls reload the selected order.
     */
    @InjectExtra(key = DELIVERY_ORDER_ID)
    private long deliveryOrderId;

    /**
     * Task shown on screen, set only by setDatas when the detail carries a deliveryTask; it stays
     * null after a failed first load, which makes every click handler below do nothing.
     */
    private OrderDetailResponse.OrderData order;

    /**
     * Last successfully parsed detail; a reply whose result is null leaves the previous value in
     * place.
     */
    private OrderDetailResponse.OrderDetail orderDetail;

    /**
     * Created lazily in setDatas; the pattern always prints two decimals, so 12.5 becomes "12.50"
     * and 0 becomes "0.00".
     */
    private DecimalFormat df;

    private OrderDetailTask orderDetailTask;

    /**
     * Shared by the distance confirmation and GrabOrderTask's failure dialogs; showCheckDialog
     * only builds one when the field is null.
     */
    private CommonDialog dialog;

    /**
     * Cancel countdown, replaced by each waitingCancel call and cancelled in onDestroy.
     */
    private CountDownTimer timer;

    /**
     * Sent as isMark in end requests: checkDistance resets it to 0, confirming the too-far dialog
     * sets it to 1, and a successful end resets it to 0.
     */
    private int isMark;

    /**
     * Computed in checkDistance from the session location to the buyer; EndSuccessTask sends it,
     * EndFailToSuccessTask does not.
     */
    private float distance;

    private MatchTakeCodeDialog matchTakeCodeDialog;

    /**
     * Call targets built by getPhones and cached; setDatas clears it so a reloaded order rebuilds
     * them on the next call tap.
     */
    private List<CfgInfoResponse.PhoneItem> phoneList;

    private CallDialog callDialog;

    private OrderDetailTitleAdapter detailTitleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        L.e("deliveryOrderId : " + deliveryOrderId);

        // A zero id means there is no usable extra: nothing is loaded, order stays null and only
        // the failure toast shows.
        if (deliveryOrderId != 0) {
            AsyncTaskExecutor.executeAsyncTask(new OrderDetailTask(deliveryOrderId));
        } else {
            toast(R.string.fail_load);
        }

    }

    @OnClick(id = R.id.navbar_all_title_back)
    public void clickBack() {
        finish();
    }

    /**
     * Loads one order's detail off the main thread and hands it to setDatas; a new instance is
     * started for each first load, reload or title-strip selection.
     */
    class OrderDetailTask extends BaseAsyncTask<String, String[], Integer> {
        private long deliveryOrderId;

        private OrderDetailResponse orderDetailResponse;

        public OrderDetailTask(long deliveryOrderId) {
            super(loading());
            this.deliveryOrderId = deliveryOrderId;
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryId", deliveryOrderId);
                postBody.put("deliveryManId", User.currentUser().id);
                L.e(postBody);
                // The body carries the order id and the current user's id. If the response field
                // is still null once request returns, from onFail, a parse IOException or no
                // callback at all, the check below throws so the task reports -2.
                LPHttpClient.request(APIConstant.ORDER_DETAIL, postBody, eventBus,
                        true, "1.0",
                        new LPHttpClient.ResponseHandle() {

                            @Override
                            public void onSuccess(String content, Map<String, List<String>> header) {
                                try {
                                    L.e("content : " + content);
                                    orderDetailResponse = RestUtil.parseAs(
                                            OrderDetailResponse.class,
                                            content);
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
            } catch (Exception e) {
                return -2;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // isOk receives both the code and the parsed response; only when it accepts them and
            // result is present is the detail stored and drawn, otherwise the screen keeps its
            // previous contents and shows the load failure toast.
            if (isOk(result, orderDetailResponse)) {
                if (orderDetailResponse.result != null) {
                    orderDetail = orderDetailResponse.result;

                    // switchFlag and foot.opt are used only by isBackOrder to decide on the
                    // mRevertion button.
                    setDatas(orderDetailResponse.switchFlag, orderDetailResponse.foot.opt);

                } else {

                    toast(R.string.fail_load);
                }
            } else {
                toast(R.string.fail_load);
            }
        }

    }

    /**
     * Fills the views from orderDetail and decides which controls show. The task section runs only
     * when deliveryTask is present, and the combined-order strip is handled on its own. At the end
     * the scroll view returns to the top, so a reload or an order switch starts from the header.
     */
    private void setDatas(int switchFlag, long opt) {
        // 清空 电话面板
        phoneList = null;

        if (orderDetail.deliveryTask != null) {
            // Replacing order here makes every click handler and action task act on the task just
            // drawn.
            order = orderDetail.deliveryTask;
            // Income shows only when Constant enables bonuses and bonus is non-zero, and a
            // non-zero premiumAmount is appended. For example, bonus 5 with premium 2 displays the
            // bonus, "+", the premium and "元", each number formatted by AppUtils.formatDouble.
            if (Constant.isShowBonus()&&order.bonus!=0.0) {
                String bonus = AppUtils.formatDouble(order.bonus);

                if (order.premiumAmount!=0.0){
                    String premiumAmount = AppUtils.formatDouble(order.premiumAmount);
                    mIncomePredict.setText(bonus + "+" + premiumAmount + "元");
                }else {
                    mIncomePredict.setText(bonus + "元");
                }
            } else {
                mIncomePredict.setText("--");
            }

            /**
             * 承诺送达时间
			 */
            if (StringUtils.isNotBlank(order.preDeliveryTimeMsg)) {
                mTimePredict.setText(order.preDeliveryTimeMsg);
            } else {
                // INVISIBLE rather than GONE keeps the space the time text takes in the layout.
                mTimePredict.setVisibility(View.INVISIBLE);
            }

            mOrderId.setText(order.srcOrderNo);
            mDeliveryId.setText(order.taskNo + "");

            mShopName.setText(order.shipperName);
            mShopAddress.setText(order.shipperAddress);
            mBuyerName.setText(order.buyerName);
            mBuyerAddress.setText(order.buyerAddress);

            if (StringUtils.isNotBlank(order.orderNo)) {
				/*
                 * 订单号
				 */
                mOrderNo.setText("#" + order.orderNo);
            } else {
                mOrderNo.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(order.deliveryRemark)) {
                mRootRemark.setVisibility(View.VISIBLE);
                mRemark.setText(order.deliveryRemark);
            } else {
                mRootRemark.setVisibility(View.GONE);
            }

            if (df == null) {
                df = new DecimalFormat("######0.00");
            }

			/* 相关金额 */

            mShopGet.setText(""
                    + df.format(order.orderSellerPrice));
            mBuyerPay.setText(""
                    + df.format(order.orderBuyerPayment));

			/* 商品清单 */
            mGoodsData.removeAllViews();

            // Goods rows come from the adapter and are added directly to a LinearLayout inside the
            // scroll view. The rows were removed just before, so a reload does not duplicate them.
            // With an empty or null list, mMoney and mNums keep whatever they showed before.
            if (Lists.isNoBlank(order.goodsList)) {
                OrderGoodAdapter goodAdapter = new OrderGoodAdapter(mContext,
                        order.goodsList);
                for (int i = 0; i < goodAdapter.getCount(); i++) {
                    View view = goodAdapter.getView(i, null, null);
                    mGoodsData.addView(view);
                }

                // Totals come from the adapter: the amount goes through df, so 25 shows as
                // "25.00元", and the count is followed by "件".
                mMoney.setText(df.format(goodAdapter.getTotalAmount()) + "元");
                mNums.setText(goodAdapter.getTotalCount() + "件");

            }

            // The cancel countdown needs status 20, isCanCancel and a server_date in the session.
            // The remaining time is the cancel window times 1000, plus grabTime, minus the stored
            // now. For example, a window of 60, grabTime 1,000,000 and now 1,030,000 leave 30,000
            // ms, so the button shows and counts down from 30.
            if (order.taskStatus == 20
                    && order.isCanCancel()) {
                long grabTime = order.grabTime;
                if (app.session.get("server_date") != null) {
                    long now = (Long) app.session.get("server_date");

                    int cancelTaskSeconds = Constant.getCancelTaskOrderTime() * 1000;
                    long times = cancelTaskSeconds + grabTime - now;
                    // Advances the stored server time by 200 ms each time a detail with a
                    // cancellable status is drawn.
                    app.session.put("server_date", now + 200);
                    // When the window has already passed, no timer starts and mCancel keeps its
                    // current visibility.
                    if (times > 0) {

                        mCancel.setVisibility(View.VISIBLE);
                        waitingCancel(times);
                    }
                }

            } else {
                mCancel.setVisibility(View.GONE);
            }

            // One button serves two follow-ups: status 25 gets the pick-up scan label and status
            // 35 the delivery-success label. clickRevertion dispatches on the same two statuses.
            if (isBackOrder(order, switchFlag, opt)) {
                mRevertion.setVisibility(View.VISIBLE);
                if (order.taskStatus == 25) {
                    mRevertion.setVisibility(View.VISIBLE);
                    mRevertion.setText(R.string.pick_up_scan_code);

                } else if (order.taskStatus == 35) {
                    mRevertion.setVisibility(View.VISIBLE);
                    mRevertion.setText(R.string.delivery_success);
                }
            } else {
                mRevertion.setVisibility(View.GONE);
            }


            // Runs last, so the action area matches the status of the order just drawn.
            btnByStatus(order.taskStatus);
        }
        // The title strip appears only for combined orders with at least two entries; a single
        // entry, an empty list or no combiInfo hides it.
        if (orderDetail.combiInfo != null && Lists.isNoBlank(orderDetail.combiInfo.combiList) && orderDetail.combiInfo.combiList.size() > 1) {
            mTitleList.setVisibility(View.VISIBLE);
            detailTitleAdapter = new OrderDetailTitleAdapter(this, orderDetail.combiInfo.combiList);
            mTitleList.setAdapter(detailTitleAdapter);
            // The list scrolls to the adapter's selected index and the same index is written back
            // before invalidating, so the highlighted title matches the loaded order.
            mTitleList.setSelection(detailTitleAdapter.getSelect());
            detailTitleAdapter.setSelect(detailTitleAdapter.getSelect());
            detailTitleAdapter.notifyDataSetInvalidated();
            mTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switching orders overwrites the activity's deliveryOrderId, so later
                    // refreshes reload this entry instead of the one the screen was opened with.
                    deliveryOrderId = detailTitleAdapter.getSelectOrderId(position);
                    AsyncTaskExecutor.executeAsyncTask(new OrderDetailTask(deliveryOrderId));
                }
            });
        } else {
            mTitleList.setVisibility(View.GONE);
        }
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * True only when switchFlag is 1, the status is 25 or 35, updateTime is non-blank, sourceSysId
     * is "4" and updateTime plus 24 hours is later than opt in milliseconds; every other
     * combination gives false.
     */
    private boolean isBackOrder(OrderDetailResponse.OrderData order, int switchFlag, long opt) {
        boolean isBackOrder = false;
        if (switchFlag == 1) {
            if (order.taskStatus == 25 ||
                    order.taskStatus == 35) {

                if (StringUtils.isBlank(order.updateTime)) {
                    L.e("updateTime");
                } else {

                    if ("4".equals(order.sourceSysId)) {
                        // Parsed with pattern "yyyy-MM-dd HH:mm:ss" and shifted 24 hours. Example:
                        // "2000-01-01 10:00:00" is still open while opt is before the next day at
                        // the same time.
                        Date newDate = JodaUtils.addHour(JodaUtils.parseDate(order.updateTime, "yyyy-MM-dd HH:mm:ss"), 24);
                        if (newDate != null && newDate.getTime() > opt) {
                            isBackOrder = true;
                        }

                    }
                }

            }

        }
        return isBackOrder;
    }

    /**
     * Counts down in 1-second ticks and hides the cancel button when the time runs out. Any
     * earlier timer is cancelled, and every call creates and starts a new one.
     */
    private void waitingCancel(long cancelLeft) {
        if (timer != null) {
            timer.cancel();
        }
        // An interval of 1000 gives one tick per second, and CountDownTimer fires the first tick
        // right after start.
        timer = new CountDownTimer(cancelLeft, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 29,950 ms remaining shows "取消(29)s".
                mCancel.setText("取消(" + millisUntilFinished / 1000
                        + ")s");
            }

            @Override
            public void onFinish() {
                // Once the window closes the cancel option disappears; only a later setDatas that
                // finds time left shows it again.
                mCancel.setVisibility(View.GONE);

            }
        };

        timer.start();
    }

    /**
     * Hides every action control first, then reveals the group for the status: 10 the grab button,
     * 20 the pick-up group with its exception link, 30 the end group with its exception link. Any
     * other status leaves all of them hidden.
     */
    private void btnByStatus(int taskStatus) {
        mRootGet.setVisibility(View.GONE);
        mRootEnd.setVisibility(View.GONE);
        mGrabOrder.setVisibility(View.GONE);
        mSubTitle.setVisibility(View.GONE);

        switch (taskStatus) {
            case 10:
                mGrabOrder.setVisibility(View.VISIBLE);
                break;
            case 20:
                mRootGet.setVisibility(View.VISIBLE);
                mSubTitle.setVisibility(View.VISIBLE);
                mSubTitle.setText(R.string.order_detail_exception_get);
                break;
            case 30:
                mRootEnd.setVisibility(View.VISIBLE);
                mSubTitle.setVisibility(View.VISIBLE);
                mSubTitle.setText(R.string.order_detail_exception_end);
                break;

            default:
                mRootGet.setVisibility(View.GONE);
                mRootEnd.setVisibility(View.GONE);
                mGrabOrder.setVisibility(View.GONE);
                mSubTitle.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Reloads whatever order deliveryOrderId currently names; used by refreshAllDatas and the
     * RefreshOrderDetailEvent handler.
     */
    private void refreshData() {
        AsyncTaskExecutor.executeAsyncTask(new OrderDetailTask(deliveryOrderId));
    }

    /**
     * Sends the cancel at once, with no confirmation step; the button is made visible only by a
     * running countdown from setDatas.
     */
    @OnClick(id = R.id.order_detail_cancel_task)
    public void clickCancel() {
        if (order != null) {
            AsyncTaskExecutor.executeAsyncTask(new CancelTask());

        }

    }

    /**
     * Status 25 opens the scanner, whose result onActivityResult turns into GetFailToSuccessTask;
     * status 35 goes through checkDistance and on to EndFailToSuccessTask.
     */
    @OnClick(id = R.id.order_detail_get_revertion)
    void clickRevertion() {
        if (order != null) {
            if (order.taskStatus == 25) {
                scanCode();
            } else if (order.taskStatus == 35) {
                checkDistance();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onTick and onFinish from touching mCancel after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancels the grabbed task shown on screen; it uses the same null-check pattern as
     * OrderDetailTask and a response that is never parsed becomes -2.
     */
    private class CancelTask extends BaseAsyncTask<String, String[], Integer> {
        private HttpResponse cancelTaskResponse;

        public CancelTask() {
            super(loading());
        }

        @Override
        protected Integer onExecute(String... args) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                // Task, delivery order and city ids all come from the shared order field read at
                // request time.
                postBody.put("taskId", order.taskId);
                postBody.put("deliveryOrderId", order.deliveryOrderId);
                postBody.put("cityId", order.cityId);
                LPHttpClient
                        .request(APIConstant.CANCEL_GRABED_ORDER, postBody,
                                eventBus, false, "1.1",
                                new LPHttpClient.ResponseHandle() {

                                    @Override
                                    public void onSuccess(String content, Map<String, List<String>> header) {

                                        try {
                                            cancelTaskResponse = RestUtil
                                                    .parseAs(HttpResponse.class,
                                                            content);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(RestException exception) {
                                    }

                                });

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
            // Success toasts the server message and closes after posting refresh events. On
            // failure, nothing is shown when isGWErrorAndResponseIsNull returns true; otherwise
            // the server message or a generic failure toast appears.
            if (isOk(result, cancelTaskResponse)) {
                toast(cancelTaskResponse.msg);
                finishAndRefreshAllDatas();
            } else {
                if (!isGWErrorAndResponseIsNull(cancelTaskResponse)) {

                    if (cancelTaskResponse != null
                            && StringUtils.isNotBlank(cancelTaskResponse.msg)) {
                        toast(cancelTaskResponse.msg);
                    } else {
                        toast("操作失败");
                    }
                }
            }
        }
    }

    /**
     * The exception link opens the pick-up failure screen for status 20 and the delivery failure
     * screen for status 30, each given the delivery order, task and city ids; other statuses do
     * nothing.
     */
    @OnClick(id = R.id.order_detail_sub_title)
    public void clickSubTitle() {
        if (order != null) {
            if (order.taskStatus == 20) {
                dataPoint4ClickEvent(this, null, null, "PickUpFair");
                Bundle bundle = new Bundle();
                bundle.putLong(OrderDetailActivity.DELIVERY_ORDER_ID, order.deliveryOrderId);
                bundle.putLong(TASK_ID, order.taskId);
                bundle.putString(CITY_ID, order.cityId);
                router.open("lp/take_good_fail", mContext, bundle);
            } else if (order.taskStatus == 30) {
                dataPoint4ClickEvent(this, null, null, "ServiceFair");
                Bundle bundle = new Bundle();
                bundle.putLong(OrderDetailActivity.DELIVERY_ORDER_ID, order.deliveryOrderId);
                bundle.putLong(TASK_ID, order.taskId);
                bundle.putString(CITY_ID, order.cityId);
                router.open("lp/end_task_fail", mContext, bundle);
            }
        }
    }

    /**
     * Manual pick-up: passes each identifier of the shown task to the input screen under this
     * class's bundle keys.
     */
    @OnClick(id = R.id.order_detail_get_by_hand)
    public void clickGetHand() {
        if (order != null) {
            Bundle bundle = new Bundle();
            bundle.putString(DELIVERY_BILL_NO, order.deliveryBillNo);
            bundle.putLong(DELIVERY_ORDER_ID, order.deliveryOrderId);
            bundle.putString(DELIVERY_ORDER_NO, order.deliveryOrderNo);
            bundle.putString(SRC_ORDER_NO, order.srcOrderNo);
            bundle.putLong(TASK_ID, order.taskId);
            bundle.putString(SOURCE_ID, order.sourceSysId);
            bundle.putString(TASK_NO, order.taskNo);
            bundle.putString(CITY_ID, order.cityId);
            router.open("lp/take_good_input", mContext, bundle);

        }
    }

    @OnClick(id = R.id.order_detail_get_by_scan)
    public void clickGetScan() {
        if (order != null) {
            dataPoint4ClickEvent(this, null, null, "PickUpQr");
            scanCode();
        }
    }

    @OnClick(id = R.id.order_detail_end_task_again)
    public void clickEndTaskAgain() {
        if (order != null) {
        }
    }

    @OnClick(id = R.id.order_detail_end_task)
    public void clickEndTask() {
        if (order != null) {
            dataPoint4ClickEvent(this, null, null, "ServiceSuss");
            checkDistance();
        }
    }

    /**
     * GrabOrderUtil performs the grab with the activity's eventBus. The button is made unclickable
     * to block repeat taps, and nothing in this class makes it clickable again.
     */
    @OnClick(id = R.id.order_detail_grab_order)
    public void clickGrabOrder() {
        if (order != null) {
            dataPoint4ClickEvent(this, null, null, "Pick");
            GrabOrderUtil.grabOrder(mContext, order, eventBus);
            mGrabOrder.setClickable(false);
        }
    }

    /**
     * The phone list is built once per loaded order and cached; if it comes back empty, a toast
     * shows instead of the dialog.
     */
    @OnClick(id = R.id.order_detail_call)
    public void clickCall() {
        if (order != null) {
            if (Lists.isBlank(phoneList)) {
                phoneList = getPhones();
            }
            if (Lists.isNoBlank(phoneList)) {
                showPhoneDialog();
            } else {
                toast("号码为空");
            }

        }
    }

    /***
     * 调取扫描二维码
     */
    private void scanCode() {
        // Launches the ZXing scanner with the app's capture activity, all code types and free
        // orientation; the result returns to onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(ZxingBarcodeScanActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setOrientationLocked(false);
        Intent intent = integrator.createScanIntent();
        intent.putExtra("isFromMainFragment", false);
        startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }

    private void showPhoneDialog() {
        // A dialog that is already showing is shown again unchanged; otherwise a new one is built
        // from the current phoneList.
        if (callDialog == null || !callDialog.isShowing()) {
            callDialog = new CallDialog(mContext, phoneList);
        }

        callDialog.show();
    }

    /**
     * Builds at most two entries: the shipper's mobile, or the landline when the mobile is blank,
     * then the buyer's number chosen the same way. For example, status 20 with both shipper
     * numbers set yields only the shipper mobile.
     */
    private List<CfgInfoResponse.PhoneItem> getPhones() {
        List<CfgInfoResponse.PhoneItem> phoneList = new ArrayList<CfgInfoResponse.PhoneItem>();

        if (StringUtils.isNotBlank(order.shipperMobile)) {
            CfgInfoResponse.PhoneItem item = new CfgInfoResponse.PhoneItem(
                    order.shipperMobile, getResources().getString(
                    R.string.order_detail_connect_shipper));
            phoneList.add(item);
        } else if (StringUtils.isNotBlank(order.shipperTelephone)) {
            CfgInfoResponse.PhoneItem item = new CfgInfoResponse.PhoneItem(
                    order.shipperTelephone, getResources().getString(
                    R.string.order_detail_connect_shipper));
            phoneList.add(item);

        }

        // 买家电话仅在取货后显示
        if (order.taskStatus != 10
                && order.taskStatus != 20) {
            if (StringUtils.isNotBlank(order.buyerMobile)) {
                CfgInfoResponse.PhoneItem item = new CfgInfoResponse.PhoneItem(
                        order.buyerMobile, getResources().getString(
                        R.string.order_detail_connect_buyer));
                phoneList.add(item);

            } else if (StringUtils.isNotBlank(order.buyerTelephone)) {
                CfgInfoResponse.PhoneItem item = new CfgInfoResponse.PhoneItem(
                        order.buyerTelephone, getResources().getString(
                        R.string.order_detail_connect_buyer));
                phoneList.add(item);

            }
        }

        return phoneList;
    }

    /**
     * Opens the map screen with both shipper and buyer coordinates.
     */
    @OnClick(id = R.id.order_detail_map)
    public void clickMap() {
        if (order != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble("shipperLongitue", order.shipperLongitude);
            bundle.putDouble("shipperLatitude", order.shipperLatitude);
            bundle.putDouble("buyerLongitude", order.buyerLongitude);
            bundle.putDouble("buyerLatitude", order.buyerLatitude);
            router.open("lp/task_map", mContext, bundle);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes other than the integrator's; within
        // the scan case, a null result falls through to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 扫一扫
            case IntentIntegrator.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (result != null) {
                        if (!StringUtils.isBlank(result.getContents())) {
                            String barcode = result.getContents();
                            L.d(barcode);
                            // Status 25 confirms a pick-up by barcode through
                            // GetFailToSuccessTask; every other status hands the code and the
                            // order's city to GetDeliveryTask.
                            if (order.taskStatus == 25) {
                                AsyncTaskExecutor.executeAsyncTask(new GetFailToSuccessTask(barcode));
                            } else {
                                GetDeliveryTask getDeliveryTask = new GetDeliveryTask(mContext, eventBus, loading(), barcode, order.cityId);
                                AsyncTaskExecutor.executeAsyncTask(getDeliveryTask);
                            }
                        }

                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    // A cancelled scan stays silent; any other non-OK result shows a retry toast.
                    toast(
                            "扫描失败，请重试。");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resets isMark, then measures from the session GPS location to the buyer's coordinates.
     * Beyond Constant.getSubmitDistance the confirmation dialog decides; within it, or with no
     * stored location, the end proceeds directly. With a limit of 500, a distance of 800 shows the
     * dialog, while 300 calls successEnd at once.
     */
    private void checkDistance() {
        isMark = 0;
        if (app.session.get("gps_cur_location") != null) {
            BDLocation location = (BDLocation) app.session.get("gps_cur_location");
            if (location != null) {
                distance = AppUtils.distanceBetween(location.getLatitude(), location.getLongitude(), order.buyerLatitude, order.buyerLongitude);
                if (distance > Constant.getSubmitDistance()) {
                    showCheckDialog();
                    return;
                }

            }
        }

        successEnd();

    }

    private void showCheckDialog() {
        if (dialog == null) {
            // Built only once, so its message is whatever getSubmitDistanceMsg returned on first
            // use.
            dialog = CommonDialog.create(mContext, "提示", Constant.getSubmitDistanceMsg());
            dialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Sets the mark before successEnd so the end request reports that the distance
                    // was confirmed.
                    isMark = 1;
                    successEnd();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        }
        dialog.show();
    }

    /**
     * Orders that need verification first open MatchTakeCodeDialog, and onEndTaskEvent later
     * passes an EndTaskEvent's verifyCode to endTaskSuccess; other orders end at once with a null
     * code.
     */
    private void successEnd() {

        if (order.isNeedVerify) {
            showEndCodeDialog();

        } else {
            endTaskSuccess(null);
        }
    }

    /**
     * Status 35 uses the fail-to-success end request, and every other status the normal end
     * request; verifyCode is null when no verification was required.
     */
    public void endTaskSuccess(String verifyCode) {
        if (order.taskStatus == 35) {
            AsyncTaskExecutor.executeAsyncTask(new EndFailToSuccessTask(verifyCode));
        } else {
            AsyncTaskExecutor
                    .executeAsyncTask(new EndSuccessTask(verifyCode));
        }

    }

    /**
     * Ends delivery for the shown task, sending isMark, distance and, when required, the verify
     * code.
     */
    private class EndSuccessTask extends BaseAsyncTask<String, String[], Integer> {
        private EndTaskResponse endTaskRespone;

        private String verifyCode;

        public EndSuccessTask(String verifyCode) {

            super(loading());
            this.verifyCode = verifyCode;

        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("deliveryOrderId", order.deliveryOrderId);
                postBody.put("taskOrderId", order.taskId);
                postBody.put("isMark", isMark);
                postBody.put("distance", distance);
                postBody.put("cityId", order.cityId);

                // The code is added only for orders that need verification and only when
                // non-blank; otherwise the key is left out of the body.
                if (order.isNeedVerify && StringUtils.isNotBlank(verifyCode)) {
                    postBody.put("verifyCode", verifyCode);
                }

                LPHttpClient.request(APIConstant.END_TASK_SUCCESS, postBody,
                        eventBus, false, "1.1",
                        new LPHttpClient.ResponseHandle() {

                            @Override
                            public void onSuccess(String content, Map<String, List<String>> header) {

                                try {

                                    endTaskRespone = RestUtil.parseAs(
                                            EndTaskResponse.class, content);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(RestException exception) {
                            }

                        });

                if (endTaskRespone == null) {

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
            // Success resets isMark, closes the code dialog and then the screen; failure leaves
            // the code dialog as it is and reports the message or "妥投失败".
            if (isOk(result, endTaskRespone)) {
                isMark = 0;
                toast(endTaskRespone.msg);
                dismissEndCodeDialog();
                finishAndRefreshAllDatas();

            } else {
                if (!isGWErrorAndResponseIsNull(endTaskRespone)) {

                    if (endTaskRespone != null
                            && StringUtils.isNotBlank(endTaskRespone.msg)) {
                        toast(endTaskRespone.msg);
                    } else {
                        toast("妥投失败");
                    }
                }

            }
        }
    }

    /**
     * Confirms a pick-up from a scanned barcode for a task in status 25, sending the barcode and
     * city.
     */
    class GetFailToSuccessTask extends
            BaseAsyncTask<String, String[], Integer> {

        private String barCode;
        private HttpResponse failToSuccessResponse;

        public GetFailToSuccessTask(String barCode) {
            super(loading());
            this.barCode = barCode;
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("barCode", barCode);
                postBody.put("cityId", order.cityId);

                LPHttpClient.request(APIConstant.GET_DELEVERY_FAIL_TO_SUCCESS,
                        postBody, eventBus, false, "1.0",
                        new LPHttpClient.ResponseHandle() {

                            @Override
                            public void onSuccess(String content, Map<String, List<String>> header) {

                                try {

                                    failToSuccessResponse = RestUtil.parseAs(
                                            HttpResponse.class, content);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(RestException exception) {
                            }

                        });

                if (failToSuccessResponse == null) {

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
            if (isOk(result, failToSuccessResponse)) {

                toast("取货成功");
                // SelectAlreadyViewEvent(1) is posted before the refresh events and the close.
                eventBus.post(new SelectAlreadyViewEvent(1));
                finishAndRefreshAllDatas();
            } else {
                if (!isGWErrorAndResponseIsNull(failToSuccessResponse)) {

                    // A failure with no parsed response shows nothing at all.
                    if (failToSuccessResponse != null) {
                        toast(failToSuccessResponse.msg);
                    }
                }

            }
        }
    }

    /**
     * Ends a task in status 35; the body matches EndSuccessTask except that distance is not sent,
     * and it calls another endpoint with version "1.0".
     */
    class EndFailToSuccessTask extends
            BaseAsyncTask<String, String[], Integer> {

        private String verifyCode;
        private EndTaskResponse endTaskRespone;

        public EndFailToSuccessTask(String verifyCode) {
            super(loading());
            this.verifyCode = verifyCode;
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("deliveryOrderId", order.deliveryOrderId);
                postBody.put("taskOrderId", order.taskId);
                postBody.put("isMark", isMark);
                postBody.put("cityId", order.cityId);

                if (order.isNeedVerify && StringUtils.isNotBlank(verifyCode)) {
                    postBody.put("verifyCode", verifyCode);
                }

                LPHttpClient.request(APIConstant.END_FAIL_TASK_TO_SUCCESS,
                        postBody, eventBus, false, "1.0",
                        new LPHttpClient.ResponseHandle() {

                            @Override
                            public void onSuccess(String content, Map<String, List<String>> header) {

                                try {

                                    endTaskRespone = RestUtil.parseAs(
                                            EndTaskResponse.class, content);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(RestException exception) {
                            }

                        });

                if (endTaskRespone == null) {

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
            if (isOk(result, endTaskRespone)) {
                isMark = 0;
                toast(endTaskRespone.msg);
                dismissEndCodeDialog();
                finishAndRefreshAllDatas();
            } else {
                if (!isGWErrorAndResponseIsNull(endTaskRespone)) {

                    if (endTaskRespone != null
                            && StringUtils.isNotBlank(endTaskRespone.msg)) {
                        toast(endTaskRespone.msg);
                    } else {
                        toast("妥投失败");
                    }
                }
            }
        }
    }

    /**
     * The code dialog is created once and reused; dismissEndCodeDialog closes it only when it is
     * showing.
     */
    private void showEndCodeDialog() {
        if (matchTakeCodeDialog == null) {
            matchTakeCodeDialog = new MatchTakeCodeDialog(mContext,
                    eventBus);
        }

        matchTakeCodeDialog.show();
    }

    private void dismissEndCodeDialog() {
        if (matchTakeCodeDialog != null && matchTakeCodeDialog.isShowing()) {
            matchTakeCodeDialog.dismiss();
        }
    }

    /**
     * Bus entry for verified ends: runs endTaskSuccess with the event's code, so it takes the same
     * status branch as a direct end.
     */
    @Subscribe
    public void onEndTaskEvent(EndTaskEvent event) {
        endTaskSuccess(event.verifyCode);
    }


    /**
     * Reloads in place and posts the refresh and count events; finishAndRefreshAllDatas posts the
     * same events but closes instead of reloading.
     */
    private void refreshAllDatas() {
        refreshData();
        eventBus.post(new RefreshAlreadyEvent());
        eventBus.post(new GetCountEvent());
    }

    private void finishAndRefreshAllDatas() {
        eventBus.post(new RefreshAlreadyEvent());
        eventBus.post(new GetCountEvent());
        finish();
    }

    /**
     * Grabs the shown task by taskNo and city, parsing the reply into TaskOrderResponse.
     */
    class GrabOrderTask extends BaseAsyncTask<String, String[], Integer> {

        private TaskOrderResponse taskOrderResponse;

        public GrabOrderTask() {
            super(loading());
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("taskOrderNo", order.taskNo);
                postBody.put("cityId", order.cityId);

                LPHttpClient.request(APIConstant.GRAB_ORDER, postBody,
                        eventBus, false, "1.1",
                        new LPHttpClient.ResponseHandle() {

                            @Override
                            public void onSuccess(String content, Map<String, List<String>> header) {

                                try {
                                    L.e(content);
                                    taskOrderResponse = RestUtil.parseAs(
                                            TaskOrderResponse.class,
                                            content);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(RestException exception) {
                                L.e(exception.getMessage());
                            }

                        });
                if (taskOrderResponse == null) {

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
            // A resultCode of 200 closes with refresh events, and the server message is toasted
            // for any accepted result.
            if (isOk(result, taskOrderResponse) && taskOrderResponse.result != null) {

                if (taskOrderResponse.result.resultCode == 200) {
                    finishAndRefreshAllDatas();

                }

                toast(taskOrderResponse.msg);

            } else {
                L.e("GWHttpErrorEvent   orderDeatil");
                if (taskOrderResponse != null
                        && taskOrderResponse.result != null
                        && StringUtils
                        .isNotBlank(taskOrderResponse.result.resultMsg)) {
                    // Failure handling by resultCode: 403 shows a top-up dialog, 50 shows an
                    // informational dialog, and other codes toast resultMsg or msg. When no
                    // resultMsg was parsed, a generic grab failure toast shows. Each dialog
                    // replaces the shared dialog field.
                    if (taskOrderResponse.result.resultCode == 403) {
                        dialog = CommonDialog
                                .create(mContext,
                                        "余额不足",
                                        taskOrderResponse.result.resultMsg);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setPositiveButton("去充值",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The top-up flow is left to whichever subscriber handles
                                        // ChargeAccountEvent.
                                        eventBus.post(new ChargeAccountEvent());
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();
                    } else if (taskOrderResponse.result.resultCode == 50) {

                        dialog = CommonDialog
                                .create(mContext,
                                        "失败原因",
                                        taskOrderResponse.result.resultMsg);
                        // Unlike the 403 dialog, this one can be dismissed by touching outside it.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setPositiveButton("知道了",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();

                    } else {
                        if (StringUtils
                                .isNotBlank(taskOrderResponse.result.resultMsg)) {
                            toast(taskOrderResponse.result.resultMsg);
                        } else if (StringUtils.isNotBlank(taskOrderResponse.msg)) {
                            toast(taskOrderResponse.msg);
                        }
                    }
                } else {
                    toast("抢单失败");
                }
            }
            // finish runs after every outcome, success or failure, once any message or dialog has
            // been shown.
            finish();
        }
    }

    /**
     * Any OrderActionDoneEvent closes the screen after posting the refresh events.
     */
    @Subscribe
    public void onOrderActionDoneEvent(OrderActionDoneEvent event) {
        finishAndRefreshAllDatas();

    }

    /**
     * Reloads the order currently held in deliveryOrderId.
     */
    @Subscribe
    public void onRefreshOrderDetailEvent(RefreshOrderDetailEvent event) {
        refreshData();

    }

}
