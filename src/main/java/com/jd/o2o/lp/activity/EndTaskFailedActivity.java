/*
 * Collects a failure reason and remark for one delivery task and submits them as a failed end. The
 * order ids and city arrive as Intent extras, and the reason list is built from the cfgInfo object
 * cached in the app session. Tapping the reason field opens a popup list; picking an entry stores
 * its text in failReason and shows it. Submitting runs EndFailedTask, and when the response is
 * accepted the activity posts OrderActionDoneEvent, returns RESULT_CODE to its caller and closes.
 */
package com.jd.o2o.lp.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.R;
import com.jd.o2o.lp.adapter.TakeGoodsFailAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.Dict;
import com.jd.o2o.lp.domain.EndTaskResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.OrderActionDoneEvent;
import com.jd.o2o.lp.http.LPHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EndTaskFailedActivity extends BaseActivity {

    @InjectView
    ImageView menuIcon;
    @InjectView
    TextView failText, title, remark;
    @InjectView
    FrameLayout spinnerReason;
    /**
     * Filled by name from the launching Intent extras deliveryOrderId, taskId and cityId.
     */
    @InjectExtra
    private long deliveryOrderId;
    @InjectExtra
    private long taskId;
    /**
     * Reason list built by initData and handed to the popup adapter; it is not rebuilt when
     * cfgInfo or its appLabel is missing.
     */
    private static List<Dict> takeGoodsMap;
    @InjectExtra
    private String cityId;
    EndFailedTask endSuccessTask;
    EndTaskResponse endTaskRespone;
    /**
     * Matches the result code EndTaskActivity waits for; sent back when the failure is recorded.
     */
    private static final int RESULT_CODE = 102;
    private TakeGoodsFailAdapter adapter;
    private PopupWindow popupWindow;
    private ListView list;
    /**
     * Text of the chosen reason; stays null until an item is picked in the popup.
     */
    private String failReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_goods);
        initView();
        initData();
    }

    void initData() {
        // Each map in deliveryOrderFailedReason becomes one Dict; for a map with a single entry
        // the Dict gets that key as id and its value as text. An empty or missing list leaves
        // takeGoodsMap empty.
        CfgInfoResponse cfRespone = (CfgInfoResponse) app.session.get("cfgInfo");
        if (cfRespone != null && cfRespone.result != null && cfRespone.result.appLabel != null) {
            List<Map<String, String>> maps = cfRespone.result.appLabel.deliveryOrderFailedReason;
            takeGoodsMap = new ArrayList<Dict>();
            if (Lists.isNoBlank(maps)) {
                for (Map<String, String> map : maps) {
                    Dict menu = new Dict();
                    for (int i = 0; i < map.keySet().toArray().length; i++) {
                        String key = map.keySet().toArray()[i].toString();
                        menu.setId(key);
                        menu.setText(map.get(key));
                    }
                    takeGoodsMap.add(menu);
                }
            }
        }
    }

    void initView() {
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.correct_distribute_failed);
        failText.setText(R.string.please_choose_the_end_exception_reason);
    }

    @OnClick(id = R.id.menu_icon)
    void clickLeft() {
        finish();
    }

    @OnClick(id = R.id.spinner_reason)
    void clickSpinnerReason() {
        showWindow();
    }

    @OnClick(id = R.id.submitFailedTask)
    void clickBtnSubmit() {
        // Each tap starts a new EndFailedTask that reads the current reason and remark.
        AsyncTaskExecutor.executeAsyncTask(new EndFailedTask());
    }

    private void showWindow() {
        // The popup view, list and adapter are built once, on the first open, from takeGoodsMap as
        // it is at that moment.
        if (popupWindow == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.activity_take_goods_list, null);
            list = (ListView) view.findViewById(R.id.list);
            adapter = new TakeGoodsFailAdapter(mContext, takeGoodsMap);
            list.setAdapter(adapter);
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Focusable plus outside-touchable with a background drawable lets a tap outside close the
        // popup; it drops down beneath the reason field.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(spinnerReason);
        // The listener is reattached on each open; position indexes takeGoodsMap directly, so the
        // adapter must show the list in the same order.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                failReason = takeGoodsMap.get(position).getText();
                failText.setText(failReason);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Submits the failure with the activity's loading indicator; onExecute returns 0 when a
     * response was parsed and -2 on any exception or missing response.
     */
    class EndFailedTask extends BaseAsyncTask<String, String[], Integer> {

        public EndFailedTask() {
            super(EndTaskFailedActivity.this.loading());
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("deliveryOrderId", deliveryOrderId);
                postBody.put("taskOrderId", taskId);
                // opContent carries the chosen reason text and opRemark the free-text remark read
                // from the view.
                postBody.put("opContent", failReason);
                postBody.put("opRemark", remark.getText().toString());
                postBody.put("cityId", cityId);
                LPHttpClient.request(APIConstant.END_TASK_FAILED, postBody, eventBus, false, "1.1", new LPHttpClient.ResponseHandle() {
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
                // endTaskRespone is read right after request returns; an unset or unparsed
                // response becomes -2 through the thrown IOException.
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
            // setResult(RESULT_CODE) comes before finish so EndTaskActivity receives 102 and runs
            // its own cleanup. Failures show the server msg or a fixed fallback unless
            // isGWErrorAndResponseIsNull returns true.
            if (isOk(result, endTaskRespone)) {
                EndTaskFailedActivity.this.toast(endTaskRespone.msg);
                eventBus.post(new OrderActionDoneEvent());
                setResult(RESULT_CODE);
                finish();
            } else if (!isGWErrorAndResponseIsNull(endTaskRespone)) {
                if (endTaskRespone != null && StringUtils.isNotBlank(endTaskRespone.msg)) {
                    EndTaskFailedActivity.this.toast(endTaskRespone.msg);
                } else {
                    EndTaskFailedActivity.this.toast("提交失败");
                }
            }

        }
    }
}
