/*
 * Shows one delivery task passed in as the "order" extra and lets the courier finish it as
 * delivered or failed. On creation the header fields are filled from the order, and QueryGoodsTask
 * fetches the goods list in the background. Tapping success runs checkDistance, which may ask for
 * confirmation when the last stored GPS location is far from the buyer; successEnd then either
 * opens the verify-code dialog or submits at once, and a code entered there comes back as an
 * EndTaskEvent on the event bus. Tapping failure hands off to EndTaskFailedActivity and waits for
 * its result. Both end paths post refresh events, delete the task row from TaskOrderTable and
 * finish.
 */
package com.jd.o2o.lp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.R;
import com.jd.o2o.lp.adapter.GoodsInfoAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.domain.EndTaskResponse;
import com.jd.o2o.lp.domain.GoodsInfoResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.db.TaskOrderTable;
import com.jd.o2o.lp.domain.event.EndTaskEvent;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.SelectTaskEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.ui.dialog.CommonDialog;
import com.jd.o2o.lp.ui.dialog.MatchTakeCodeDialog;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@Deprecated
public class EndTaskActivity extends BaseActivity {
    /**
     * QEQUEST_CODE tags the request sent to EndTaskFailedActivity; RESULT_CODE must equal the
     * value that activity passes to setResult, because onActivityResult compares only the result
     * code.
     */
    private static final int QEQUEST_CODE = 101, RESULT_CODE = 102;
    @InjectView
    ImageView menuIcon;
    @InjectView
    TextView title, taskNo, remark, orderNoValue, leftTimeValue, goodsPayment, goodsPaymentCustomer, goodsCount, goodsValues,
            endFailed, endSuccess, taskStatus, goodsDidcount;
    @InjectView
    ListView listview;
    @InjectView
    LinearLayout rightLayout;
    /**
     * Injected from the launching Intent; every view fill and both request bodies read from this
     * object.
     */
    @InjectExtra(key = "order")
    AlreadyTaskResponse.Task order;
    GoodsInfoAdapter goodsAdapter;
    QueryGoodsTask queryGoodsTask;
    GoodsInfoResponse goodsRespone;
    private CommonDialog dialog;
    MatchTakeCodeDialog matchTakeCodeDialog;
    /**
     * Sent as isMark with the success request: reset to 0 on each success tap and set to 1 only
     * when the courier confirms the distance dialog.
     */
    private int isMark;
    /**
     * Last computed distance to the buyer, sent with the success request; it is only recomputed
     * when a stored location exists.
     */
    private float distance;
    EndSuccessTask endSuccessTask;
    EndTaskResponse endTaskRespone;
    SelectTaskEvent selectEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endtask);
        initView();
    }

    private void initView() {
        rightLayout.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.correct_distribute_me);
        taskNo.setText(order.taskNo + "");
        if (StringUtils.isNotBlank(order.deliveryRemark)) {
            remark.setText(order.deliveryRemark);
        } else {
            remark.setText("无");
        }
        goodsDidcount.setText("优惠: ￥" + order.orderDiscountMoney);
        goodsPayment.setText("应付商家: ￥" + order.orderSellerPrice);
        goodsPaymentCustomer.setText("应收客户: ￥" + order.orderBuyerPayment);
        // Status 30 gets the first label; every other value, including unknown ones, gets the
        // second.
        if (order.taskStatus == 30) {
            taskStatus.setText("待妥投");
        } else {
            taskStatus.setText("待取货");
        }
        // Concatenation makes a String, so setText(CharSequence) is chosen rather than
        // setText(int), which would read the value as a resource id.
        leftTimeValue.setText(order.restTime + "");
        // With no order number the field keeps whatever text the layout gives it.
        if (StringUtils.isNotBlank(order.orderNo)) {
            orderNoValue.setText("#" + order.orderNo);
        }
        // The goods list and totals load asynchronously; the view returned by showLoading() is
        // handed to the task as its loading indicator.
        QueryGoodsTask queryGoodsTask = new QueryGoodsTask(showLoading());
        AsyncTaskExecutor.executeAsyncTask(queryGoodsTask);
    }

    @OnClick(id = R.id.menu_icon)
    void clickMenuIcon() {
        finish();
    }

    /**
     * Opens the customer sign screen through the router, passing the task id and number in a
     * Bundle.
     */
    @OnClick(id = R.id.right)
    void clickRightIcon() {
        Bundle bundle = new Bundle();
        bundle.putLong("taskIdValue", order.taskId);
        bundle.putString("taskNoValue", order.taskNo);
        router.open("lp/custom_sign", mContext, bundle);
    }

    @OnClick(id = R.id.endSuccess)
    void clickSuccessIcon() {
        checkDistance();

    }

    @OnClick(id = R.id.endfailed)
    void clickFailedIcon() {
        // These extra keys must match the @InjectExtra field names in EndTaskFailedActivity, which
        // reads them by name.
        Intent i = new Intent(mContext, EndTaskFailedActivity.class);
        i.putExtra("deliveryOrderId", order.deliveryOrderId);
        i.putExtra("taskId", order.taskId);
        i.putExtra("cityId", order.cityId);
        startActivityForResult(i, QEQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 102 counts; backing out of the failure screen returns the cancel code, so this
        // screen stays open. The steps mirror the success path: refresh counts, refresh the
        // delivering list, remove the local row, finish.
        if (resultCode == RESULT_CODE) {
            eventBus.post(new GetCountEvent());
            selectEvent = new SelectTaskEvent();
            selectEvent.taskStatus = SelectTaskEvent.TaskStatus.DELIVERYING;
            eventBus.post(selectEvent);
            new TaskOrderTable().deleteOrderByTaskNo(order.taskNo);
            finish();
        }
    }

    private void checkDistance() {
        // Cleared first so a confirmation from an earlier tap does not carry into this submit.
        isMark = 0;
        // With no stored location the check is skipped and the task goes straight to successEnd.
        // Example: a computed distance of 850 against a limit of 500 opens the confirm dialog; 300
        // continues with isMark 0.
        if (app.session.get("gps_cur_location") != null) {
            BDLocation lastLocation = (BDLocation) app.session.get("gps_cur_location");
            if (lastLocation != null) {
                distance = AppUtils.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), order.buyerLatitude, order.buyerLongitude);
                if (distance > Constant.getSubmitDistance()) {
                    showCheckDialog();
                    return;
                }
            }
        }
        successEnd();
    }

    /**
     * Orders flagged isNeedVerify go through the code dialog, whose result arrives in
     * onEndTaskEvent; others submit at once with a null code.
     */
    private void successEnd() {
        if (order.isNeedVerify) {
            showEndCodeDialog();
        } else {
            endTaskSuccess(null);
        }
    }

    private void showCheckDialog() {
        // Built once and reused on later taps; confirming sets isMark to 1 before continuing,
        // while cancelling leaves the task unsubmitted.
        if (dialog == null) {
            dialog = CommonDialog.create(mContext, "提示", Constant.getSubmitDistanceMsg());
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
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

    private void showEndCodeDialog() {
        // Created once with the shared event bus and reused on later taps.
        if (matchTakeCodeDialog == null) {
            matchTakeCodeDialog = new MatchTakeCodeDialog(mContext, eventBus);
        }
        matchTakeCodeDialog.show();
    }

    /**
     * Called after a successful submit; does nothing when the dialog was never created or is
     * already hidden.
     */
    private void dismissEndCodeDialog() {
        if (matchTakeCodeDialog != null && matchTakeCodeDialog.isShowing()) {
            matchTakeCodeDialog.dismiss();
        }
    }

    /**
     * Receives the code from the verify dialog and submits the success request with it.
     */
    @Subscribe
    public void onEndTaskEvent(EndTaskEvent event) {
        endTaskSuccess(event.verifyCode);
    }

    public void endTaskSuccess(String verifyCode) {
        endSuccessTask = new EndSuccessTask(showLoading(), verifyCode);
        AsyncTaskExecutor.executeAsyncTask(endSuccessTask);
    }


    /**
     * Posts the success request off the UI thread; onExecute returns 0 when a response was parsed
     * and -2 otherwise, and onPostExecute acts on that code together with the parsed response.
     */
    class EndSuccessTask extends BaseAsyncTask<String, String[], Integer> {

        private String verifyCode;

        public EndSuccessTask(View showLoading, String verifyCode) {
            super(showLoading);
            this.verifyCode = verifyCode;
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("deliveryOrderId", order.deliveryOrderId);
                postBody.put("taskOrderId", order.taskId);
                postBody.put("isMark", isMark);
                postBody.put("distance", distance);
                postBody.put("cityId", order.cityId);
                // The code is sent only for orders needing verification and only when not blank,
                // so the null from the no-verify path is left out.
                if (order.isNeedVerify && StringUtils.isNotBlank(verifyCode)) {
                    postBody.put("verifyCode", verifyCode);
                }
                LPHttpClient.request(APIConstant.END_TASK_SUCCESS, postBody, eventBus, false, "1.1", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            endTaskRespone = RestUtil.parseAs(EndTaskResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                // endTaskRespone is read right after request returns; if the handler did not set
                // it or parsing failed, the thrown IOException sends the task down the -2 path.
                if (endTaskRespone == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception ex) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On success the steps run in order: show the server message, close the code dialog,
            // refresh the delivering list and counts, drop the local task row, finish. Otherwise a
            // toast shows the server msg when present or a fixed fallback, unless
            // isGWErrorAndResponseIsNull returns true, in which case nothing is shown here.
            if (isOk(result, endTaskRespone)) {
                EndTaskActivity.this.toast(endTaskRespone.msg);
                dismissEndCodeDialog();
                selectEvent = new SelectTaskEvent();
                selectEvent.taskStatus = SelectTaskEvent.TaskStatus.DELIVERYING;
                eventBus.post(selectEvent);
                eventBus.post(new GetCountEvent());
                new TaskOrderTable().deleteOrderByTaskNo(order.taskNo);
                finish();
            } else if (!isGWErrorAndResponseIsNull(endTaskRespone)) {
                if (endTaskRespone != null && StringUtils.isNotBlank(endTaskRespone.msg)) {
                    EndTaskActivity.this.toast(endTaskRespone.msg);
                } else {
                    EndTaskActivity.this.toast("妥投失败");
                }
            }
        }
    }

    /**
     * Fetches goods details for the order in the background, using the same 0 / -2 result scheme
     * as EndSuccessTask.
     */
    class QueryGoodsTask extends BaseAsyncTask<String, String[], Integer> {

        public QueryGoodsTask(View showLoading) {
            super(showLoading);
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryId", order.deliveryOrderId);
                postBody.put("orderBuyerPayment", order.orderBuyerPayment);
                postBody.put("sourceSysId", order.sourceSysId);
                postBody.put("deliveryOrderNo", order.deliveryOrderNo);
                postBody.put("srcOrderNo", order.srcOrderNo);
                postBody.put("deliveryStatus", order.taskStatus);
                postBody.put("cityId", order.cityId);
                LPHttpClient.request(APIConstant.QUERY_GOODS_INFOS, postBody, eventBus, false, "1.2", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            goodsRespone = RestUtil.parseAs(GoodsInfoResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (goodsRespone == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception ex) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Totals shown below come from the adapter; the receivable line is overwritten with
            // the server's orderBuyerPayment, replacing the value initView set from the order.
            if (isOk(result, goodsRespone) && goodsRespone.result != null) {
                goodsAdapter = new GoodsInfoAdapter(mContext, goodsRespone.result.goodsVOList);
                listview.setAdapter(goodsAdapter);
                goodsValues.setText("合计: ￥" + goodsAdapter.getTotalAmount());
                goodsCount.setText("商品数量:  " + goodsAdapter.getTotalCount() + "件");
                goodsPaymentCustomer.setText("应收客户: ￥" + goodsRespone.result.orderBuyerPayment);
            } else if (!isGWErrorAndResponseIsNull(goodsRespone)) {
                EndTaskActivity.this.toast("商品详情信息查询失败!");
            }
        }
    }

}
