/*
 * Configures the shared report loop for statistic logs. Business type 1 selects the statistic
 * table and the bp.report method in the common header. Passing true to reportDemonMain lets upload
 * failures raise one exception-report broadcast until a later reply parses.
 */
package com.weltetia.jdmanew.servicereport;

import android.content.Context;
import android.os.Handler;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

public class StatisticReportDemon extends ReportDemon {
	public static String LOG_TAG = StatisticReportDemon.class.getName();

	public StatisticReportDemon(DBCore dbManager, Context applicationContext,
								Handler handler, MaInitCommonInfo pMaInitCommonInfo,
								ReportStrategyModel reportStrategyModel) {
		super(dbManager, applicationContext, handler, pMaInitCommonInfo,
				reportStrategyModel);
	}

	@Override
	public void run() {

		MaCommonUtil.MaCommonUtilLog(
				LOG_TAG,
				"run,[" + "stopThreadFlag" + stopThreadFlag + "]");
			while (!stopThreadFlag) {
					reportDemonMain(true);
				}
	}

	@Override
	public void initDemon() {
		mGetStrategyUrl = "http://policy.report.example/m/log/v1";
		mReportDataUrl = "http://upload.report.example/m/log/v1";
		mTableName = "statistic";
		// Also the Handler message code for this loop's next scheduled pass.
		mBusinessType = 1;
	}
}
