/*
 * Fetches the report strategy for one business type on a background thread and hands the outcome
 * to the service. The strategy URL comes from a shared list indexed by business type. The request
 * carries the platform, the item id and the current strategy version. The raw response text goes
 * to dealGetStrategySucc; a non-zero send result or any exception goes to dealGetStrategyFail.
 */
package com.weltetia.jdmanew.servicereport;

import android.os.Handler;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.http.StatisHttpPost;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.service.JDMAService;

public class StrategyRefreshDemon implements Runnable {
	private int mBussinessType;
	private ReportStrategyModel mReportStrategyModel;
	public Handler mHandler;
	private JDMAService mJdmaService;
	private String itemId;
	public StrategyRefreshDemon(Handler handler,int iType,ReportStrategyModel reportStrategyModel,JDMAService jdmaService,String itemId) {
		mHandler=handler;
		mBussinessType=iType;
		this.mJdmaService=jdmaService;
		this.itemId = itemId;
		// A null strategy is replaced so run can always ask it for a version.
		if (reportStrategyModel==null) {
			mReportStrategyModel=new ReportStrategyModel("");
		}else{
			mReportStrategyModel=reportStrategyModel;
		}
		
	}
	
	
	
	
	@Override
	public void run() {
		boolean needResponse = true;
		// The business type must be a valid index into the list; an out-of-range value throws
		// before the try block, so no failure callback runs.
		String strGetStrategyUrl=MaCommonUtil.GET_STRATEGY_URL_LIST[mBussinessType];
		try {
			
		StatisHttpPost httpPost = new StatisHttpPost(30000, 30000, 3, "utf-8",
				"utf-8", needResponse);
		httpPost.setStrUrl(strGetStrategyUrl);
		// An empty stored version is sent as 0.0.
		httpPost.setData("os", "a");
		httpPost.setData("item", itemId);
		//version
		httpPost.setData("v",mReportStrategyModel.getStrVersion().equals("")?"0.0":mReportStrategyModel.getStrVersion());
		MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon",
				"mBussinessType:" + mBussinessType + " httpPost:"
						+ httpPost.getStrUrl() + "http post data:"
						+ httpPost.getData().toString());
		// Zero from send means the request got a response; any other value is reported as a
		// failure.
		int send=httpPost.send();
		if (send == 0) {
			byte[] result = httpPost.getResponseData();
			String mStrategyInfo = new String(result, "utf-8");
			MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon",
					"mBussinessType:" + mBussinessType + " mStrategyInfo:"
							+ mStrategyInfo);
			if (mJdmaService!=null) {
				(mJdmaService).dealGetStrategySucc(mBussinessType, mStrategyInfo);		
			}

		}else {
			MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon Error", "mBussinessType:" + mBussinessType+" sendRet:"+send);
			if (mJdmaService!=null) {
				(mJdmaService).dealGetStrategyFail(mBussinessType);
			}
		}
		} catch (Exception e) {
			MaCommonUtil.MaCommonUtilLog("StrategyRefreshDemon Exception", "mBussinessType:" + mBussinessType);
			if (mJdmaService!=null) {
				(mJdmaService).dealGetStrategyFail(mBussinessType);
			}
			e.printStackTrace();
		}
		
	}


}
