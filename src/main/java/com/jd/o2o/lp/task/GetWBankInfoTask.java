/*
 * Fetches the current delivery man's wallet and bank registration info in the background and, when
 * the reply is usable, caches it in the app session and announces it on the event bus. onExecute
 * posts the user's id, stores any parsed reply in walletInfoRespone, and reduces the outcome to 0
 * or -2. onPostExecute then reads that same field to choose between the success path and an error
 * toast, so the field is the only hand-off between the two phases.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.WalletInfoResponse;
import com.jd.o2o.lp.domain.event.GetWalletinfoEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 获取银行卡信息
 */
public class GetWBankInfoTask extends BaseAsyncTask<String, String[], Integer> {
    /**
     * Copied into the posted event's isFromRegist flag, so subscribers can tell whether this fetch
     * followed a registration.
     */
    private boolean isRegUser;//注册完网银进来的
    private Activity mContext;
    private EventBus eventBus;

    /**
     * Written only inside the success callback, so it stays null when parsing throws or onFail
     * runs.
     */
    private WalletInfoResponse walletInfoRespone;

    public GetWBankInfoTask(boolean isUser,Activity context,EventBus eventBus) {
        isRegUser=isUser;
        mContext=context;
        this.eventBus=eventBus;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            JSONObject postBody = new JSONObject();
            postBody.put("deliveryManId", User.currentUser().id);
            LPHttpClient.request(APIConstant.GET_WANGYIN_REG_INFO, postBody, eventBus, false, "1.0", new LPHttpClient.ResponseHandle() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        walletInfoRespone = RestUtil.parseAs(WalletInfoResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException exception) {

                }
            });
            // A null reply here covers a parse failure, an onFail call or no callback at all, and
            // each of these becomes the -2 result.
            if (walletInfoRespone == null) {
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
        // Success needs both isOk and a non-null result, because the result object is what gets
        // stored in the session.
        if (isOk(result, walletInfoRespone) && walletInfoRespone.result != null) {
            ToastUtils.showShort(mContext,walletInfoRespone.msg);
            // Stored before the event is posted, so subscribers handling the event can already
            // read the wallet data from the session.
            LPApp.getInstance().session.put(" wallet_info_key",walletInfoRespone.result);

            GetWalletinfoEvent getWalletinfoEvent=new GetWalletinfoEvent();
            getWalletinfoEvent.isFromRegist=isRegUser;
            eventBus.post(getWalletinfoEvent);
        }else{
            //根据状态码来，处理不同的错误提示信息
            if(!isGWErrorAndResponseIsNull(walletInfoRespone)) {
                if(walletInfoRespone != null && StringUtils.isNotBlank(walletInfoRespone.msg)){
                    ToastUtils.showShort(mContext,walletInfoRespone.msg);
                }else{
                    ToastUtils.showShort(mContext,"失败");
                }
            }
        }
    }
}
