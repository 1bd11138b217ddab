/*
 * Shared upload loop for buffered log records: a subclass sets its table, URLs and business type
 * in initDemon, and its run calls reportDemonMain over and over. Each pass reads a batch of rows,
 * wraps them in the common header JSON, gzips and Base64-encodes it, and posts it. Sent rows are
 * deleted once the reply parses. The pass then schedules a Handler message and blocks in wait on
 * this object until something calls notify on it.
 */
package com.weltetia.jdmanew.servicereport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.weltetia.jdmanew.common.secure.NewBase64;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.NetUtils;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.http.StatisHttpPost;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.model.RecordModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportDemon implements Runnable {
	protected final String LOG_TAG = ReportDemon.class.getSimpleName();
	/**
	 * Set by stopThread and read by subclass loops only between passes.
	 */
	protected boolean stopThreadFlag = false;
	protected Handler mHandler;
	protected Context mContext;
	protected final DBCore mDBManager;

	protected int mBusinessType;
	protected String mGetStrategyUrl = "";
	protected String mReportDataUrl = "";
	protected String mTableName = "";
	protected CommonInfoModel commonInfoModel;
	protected ReportStrategyModel mStrategyModel;
	private long lastReportTime = 0;
	/**
	 * Set after one exception report so repeated failures do not flood broadcasts; cleared when a
	 * server reply parses.
	 */
	private boolean bExHappen;
	/**
	 * Static, so closing or opening non-Wi-Fi reporting changes every instance at once.
	 */
	private static boolean unWifiStopFlag = false;
	public ReportDemon(DBCore dbManager, Context applicationContext,
			Handler handler, MaInitCommonInfo pMaInitCommonInfo,
			ReportStrategyModel mReportStrategyModel) {
		this.mHandler = handler;
		this.mDBManager=dbManager;
		this.commonInfoModel = CommonInfoModel.getInstance(applicationContext, pMaInitCommonInfo);
		this.mContext=applicationContext.getApplicationContext();
		bExHappen=false;
		this.mStrategyModel=mReportStrategyModel;
		// initDemon runs only when a strategy is supplied; otherwise table name and URLs stay
		// empty and mBusinessType stays 0.
		if (mStrategyModel!=null) {
			synchronized (mStrategyModel) {
				this.mStrategyModel=mReportStrategyModel;			
			}	
			initDemon();
		}
	}

	/**
	 * 停止該上報線程
	 */
	public void stopThread() {
		stopThreadFlag = true;
	}

	/**
	 * 初始各個服務的地址操作：必須重寫的方法！
	 */
	public abstract void initDemon( );
	
	/**
	 * 上報服務的主體流程
	 */
	@Override
	public abstract void run();


	/**
	 * 上報主體流程：從數據庫上報日誌，設定下次上報時間後等待喚醒
	 */
	public void reportDemonMain(boolean bNeedReportEX) {
		Long count = mStrategyModel.getPerCountByConditionType(NetUtils.getNetworkType(mContext));
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "reportDemonMain"+"[count" + count + "]");
		int reportRet= reportFromDB(bNeedReportEX);	
		// Removing any pending message of this type first keeps a single scheduled wake-up per
		// business type.
		mHandler.removeMessages(mBusinessType);
		long n_time_interval = mStrategyModel.getPerSecondByConditionType(NetUtils.getNetworkType(mContext));
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "sendEmptyMessageDelayed [time:" + (n_time_interval*1000 >10*1000?n_time_interval*1000: 10*1000) + "][type:"+ mBusinessType+"]");
		// The delay is the strategy interval in seconds turned into milliseconds, with a floor of
		// 10 s: an interval of 5 gives 10000 ms, and an interval of 30 gives 30000 ms.
		mHandler.sendEmptyMessageDelayed(mBusinessType, n_time_interval*1000 >10*1000?n_time_interval*1000: 10*1000);
		// Only result 0, a post that got a reply, announces restype 100.
		if (reportRet==0) {
			sendBroadCastString(100);
		}
		try {
			// wait must hold this object's monitor. An interrupt is only logged and lets the loop
			// go on.
			synchronized (this) {
				wait();
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * （异常）/日志上报：
	 * 上报过程：策略可用时，把数量count的日志写进JSONArray，从DB库中查询所属业务的日志插入JSONArray，
	 * 组装日志JSONObject后，传给上报服务器，根据上报结果，成功且策略有效时，删除上报的日志
	 * 返回值：0 上报成功，-1 失败，1 无需上报
	 */
	protected int reportFromDB( boolean bNeedReportEX) {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onCreate,pid="
				+ android.os.Process.myPid());
		// Starts at 1, meaning nothing to send. It becomes 0 once the network check passes, and -1
		// when building or posting fails.
		int nRet=1;
		// Uploads only on Wi-Fi, or on any network while non-Wi-Fi reporting is open.
		if (NetUtils.isWifi(mContext) || !unWifiStopFlag ) {
			nRet=0;
			String headString = "";
			long query_id_begin = -1;
			long query_id_end = -1;
			boolean needResponse = true;
			String method = "";
			if (1 == mBusinessType) {
				method = "bp.report";
			} else {
				method = "";
			}
			JSONObject common=commonInfoModel.dataToJson(mContext, mBusinessType,method);
			// 策略可用時才進行上報
			if (null!=mStrategyModel) {
				// Uploads only when the strategy's isNeedUpdate is true; otherwise returns 1.
				if(mStrategyModel.isNeedUpdate()){ 
					Long count = mStrategyModel.getPerCountByConditionType(NetUtils.getNetworkType(mContext));
					MaCommonUtil.MaCommonUtilLog(LOG_TAG, "reportFromDB GET COUNT:"+count);
					ArrayList<RecordModel> reportDataList = mDBManager
							.queryLimit(mTableName, count);
	
					if (reportDataList.size() > 0) {
						JSONArray dataArray = new JSONArray();
						try {
							for (int i = 0; i < reportDataList.size(); i++) {
								RecordModel recordModel = reportDataList.get(i);
								String datastr = recordModel.getRecordJsonData();
								JSONObject jsonDataObj = new JSONObject(datastr);
								// The first and last row ids bound the range passed to delete;
								// with one row both are the same id.
								if (i == 0) {
									query_id_begin = Long.parseLong(recordModel
											.getId());
								}
								if (i == reportDataList.size() - 1) {
									query_id_end = Long.parseLong(recordModel
											.getId());
								}
								dataArray.put(jsonDataObj);
							}
							common.put("data", dataArray);
							String newReportStr = common.toString();
							headString = newReportStr;
							MaCommonUtil.MaCommonUtilLog(LOG_TAG, "jsonStr:" + newReportStr);
	
						} catch (JSONException e) {
							// Only the loop that asked for it broadcasts the JSON failure, and
							// only once until a parsed reply resets bExHappen.
							if (bNeedReportEX && !bExHappen) {
								bExHappen=true;
								reqExreport("jsonException", "-1");
							}
							nRet=-1;
						} catch (OutOfMemoryError e) {
							nRet=-1;
							return nRet;
						}
	
						StatisHttpPost httpPost = new StatisHttpPost(30000, 30000, 3, "utf-8",
								"utf-8", needResponse);
						httpPost.setRequestHeader("Accept-Encoding", "");
						httpPost.setStrUrl(mReportDataUrl);
						MaCommonUtil.MaCommonUtilLog(LOG_TAG,
								"mReportDataUrl  :" + mReportDataUrl);
						NewBase64 newBase64 = new NewBase64();
						String reportStr = "";
						try {
							// The payload is the gzip of the JSON bytes, Base64-encoded; if that
							// throws, an empty string is posted.
							reportStr = newBase64.Base64Encode(newBase64
									.gZip(headString.getBytes()));
							MaCommonUtil.MaCommonUtilLog(LOG_TAG, "reportStr:"
									+ reportStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						httpPost.setStrData(reportStr);
						if (httpPost.send() == 0) {
							byte[] result = httpPost.getResponseData();
							String str = new String(result);
							MaCommonUtil.MaCommonUtilLog(LOG_TAG,
									"StatisHttpRequest.SEND_Okservice return :"
											+ str);
							try {
								String temp = new String(result, "utf-8");
								JSONObject j = new JSONObject(temp);
								// Field c holds the server status. optString gives an empty string
								// when c is missing, and that counts as a non-zero code.
								String code = j.optString("c");
								if (code != null) {
									code = code.trim();
									if (!code.equals("0")) {
										String strMsg = "code is " + code
												+ " content:" + headString;
										reqExreport(strMsg, code);
									}
								}
								// Rows are deleted whenever the reply parses as JSON, even after a
								// non-zero code; a reply that does not parse keeps them.
								bExHappen=false;
								mDBManager.delete(mTableName, reportDataList,
										query_id_begin, query_id_end);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// A failed post keeps the rows for the next pass and returns -1.
							nRet=-1;
							MaCommonUtil.MaCommonUtilLog(LOG_TAG,
									"setReportStrategy" + "[type:"
											+ mBusinessType + "]");
							if (bNeedReportEX && !bExHappen) {
								bExHappen=true;
								reqExreport("http post fail", "-1");
							}
						}
	
					} else {
						nRet=1;
					}
				}else {
					nRet=1;
				}	
			}else {
				nRet=1;
			}
		
			} else {	
				nRet=1;
			}
		return nRet;
	}
	
	/**
	 * 更新上報策略
	 */
	public void setReportStrategy(ReportStrategyModel dataStrategy) {			
		if (dataStrategy!=null) {
			synchronized (dataStrategy) {
				this.mStrategyModel=dataStrategy;			
			}				
		}	
	}
	/**
	 * 向jdma發送上報服務的異常Broadcast
	 */
	protected void reqExreport(String msg, String err_code) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The fixed fields describe the failure, while errMsg and errCode come from the caller; it
		// is sent as restype 102.
		hashMap.put("errType", "5");
		hashMap.put("function", "MAStatis");
		hashMap.put("occurTime", MaCommonUtil.getCurrentMicrosecond());
		hashMap.put("errCode", err_code);
		hashMap.put("errNum", "1");
		hashMap.put("errMsg", msg);
		sendBroadCastHashMap(102,
				hashMap);
	}

	/**
	 * 發送HashMap廣播
	 */
	protected void sendBroadCastHashMap(int i,
			HashMap<String, String> hashMessage) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("restype", i);
		bundle.putInt("bussinesstype",
				mBusinessType);
		bundle.putString("message", "");
		bundle.putSerializable("hashmessage",
				hashMessage);
		intent.putExtras(bundle);
		intent.setAction("android.intent.action.triggerapp");
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * 發送String廣播
	 */
	protected void sendBroadCastString(int i) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("restype", i);
		bundle.putInt("bussinesstype",
				mBusinessType);
		intent.putExtras(bundle);
		intent.setAction("android.intent.action.triggerapp");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * After this, reportFromDB uploads only while on Wi-Fi, for all instances.
	 */
	public static void closeUnWifiReport(){
		unWifiStopFlag=true;
	}
	
	public static void openUnWifiReport(){
		unWifiStopFlag=false;
	}
	
	public boolean isExHappen(){
		return bExHappen;
	}

}
