/*
 * Submits a scanned barcode for the current delivery man and reacts to the answer. onExecute posts
 * the id and barcode to the scan endpoint with version "1.1" and keeps the parsed reply. On
 * success with a result, onPostExecute shows the server message and posts count, task-list,
 * refresh and goods-info events. When a reply exists but is rejected, it toasts the message or a
 * generic text and posts ReDecodeEvent; with no reply at all, nothing is shown or posted.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.ScanDeliveryResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.GetTaskOrderListEvent;
import com.jd.o2o.lp.domain.event.GotoGoodsInfoEvent;
import com.jd.o2o.lp.domain.event.ReDecodeEvent;
import com.jd.o2o.lp.domain.event.RefreshAlreadyEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ScanDeliveryTask extends BaseAsyncTask<String, String[], Integer> {

    private ScanDeliveryResponse scanDeliveryResponse;
    private EventBus eventBus;
    private String barCode = null;
    private Activity mContext;

    /**
     * The View goes to the superclass as the loading indicator, and str is the barcode to submit.
     */
    public ScanDeliveryTask(Activity context, EventBus eventBus, View showLoading, String str) {
        super(showLoading);
        barCode = str;
        mContext=context;
        this.eventBus = eventBus;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            JSONObject postBody = new JSONObject();
            postBody.put("deliveryManId", User.currentUser().id);
            postBody.put("barCode", barCode);

            // This request passes true as the fourth argument, where the other tasks here pass
            // false.
            LPHttpClient.request(APIConstant.SCAN_BARCODE, postBody, eventBus, true,"1.1", new LPHttpClient.ResponseHandle() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        scanDeliveryResponse = RestUtil.parseAs(ScanDeliveryResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFail(RestException exception) {

                }
            });
            if (scanDeliveryResponse == null) {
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
        // A non-null result is required because GotoGoodsInfoEvent is built from it.
        if (isOk(result, scanDeliveryResponse) && scanDeliveryResponse.result != null) {
            if(StringUtils.isNotBlank(scanDeliveryResponse.msg)){
                ToastUtils.showLong(mContext, scanDeliveryResponse.msg);
            }
            // With a null bus, the toast above still appears but none of the refresh or navigation
            // events are posted.
            if(eventBus != null){
                eventBus.post(new GetCountEvent());
                eventBus.post(new GetTaskOrderListEvent());
                eventBus.post(new RefreshAlreadyEvent());
                eventBus.post(new GotoGoodsInfoEvent(scanDeliveryResponse.result));
            }
        } else if(scanDeliveryResponse != null) {
            if(scanDeliveryResponse != null && StringUtils.isNotBlank(scanDeliveryResponse.msg)){
                ToastUtils.showLong(mContext,scanDeliveryResponse.msg);
            }else{
                ToastUtils.showLong(mContext,"失败");
            }
            if(eventBus != null){
                // Posted after a rejected scan so that subscribers can start decoding again.
                eventBus.post(new ReDecodeEvent());
            }
        }
    }
}
