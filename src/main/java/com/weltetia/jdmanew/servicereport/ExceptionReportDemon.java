/*
 * Configures the shared report loop for the exception table with business type 0. It passes false
 * to reportDemonMain, so its own upload failures never raise an exception-report broadcast. The
 * loop repeats until stopThread is called.
 */
package com.weltetia.jdmanew.servicereport;

import android.content.Context;
import android.os.Handler;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

public class ExceptionReportDemon extends ReportDemon {
	public static String LOG_TAG = ExceptionReportDemon.class.getName();

	public ExceptionReportDemon(DBCore dbManager, Context applicationContext,
								Handler handler, MaInitCommonInfo pMaInitCommonInfo,
								ReportStrategyModel mReportStrategyModel) {
		super(dbManager, applicationContext, handler, pMaInitCommonInfo,
				mReportStrategyModel);
	}

	@Override
	public void run() {
		MaCommonUtil.MaCommonUtilLog(
				LOG_TAG,
				"run,[" + "stopThreadFlag" + stopThreadFlag + "]");
			// Each pass uploads one batch and then blocks until notified, so the flag is rechecked
			// only after that wait ends.
			while (!stopThreadFlag) {
					reportDemonMain(false);
				}
	}

	/**
	 * 初始異常上報服務的策略：上報策略地址，日誌上報地址，查詢數據庫中要上報的日誌表名稱
	 */
	@Override
	public void initDemon() {
		mGetStrategyUrl="http://policy.report.example/m/sys/v1";
		mReportDataUrl="http://upload.report.example/m/sys/v1";
		mTableName="exception";
		mBusinessType=0;
	}
}
