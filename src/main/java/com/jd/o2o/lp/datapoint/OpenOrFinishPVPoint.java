/*
 * Builds a page-open report and converts it into the SDK's page-view record for
 * DataPointManager.openActivityOrFragment. newInstance fixes the type "1" and sets event_id to
 * "open" followed by the mapped page name, so a MainFragment gives "openHome".
 */
package com.jd.o2o.lp.datapoint;

import android.os.Bundle;

import cn.zenrorio.saf.utils.SAFUtils;

import com.alibaba.fastjson.JSON;
import com.jd.o2o.lp.app.LPApp;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.Map;

public class OpenOrFinishPVPoint extends BasePoint {

	/** 页面打开时间戳 */
	public String page_ts;
	/** 事件ID：open加页面名字 */
	public String event_id;

	public OpenOrFinishPVPoint(String type, String page_ts, String net_type, String page_name, String page_param,
			String event_id) {
		super(type, net_type, page_name, page_param);
		this.page_ts = page_ts;
		this.event_id = event_id;
	}

	/**
	 * p[0] becomes the page param; types other than Bundle, String or Map leave it empty.
	 */
	public static OpenOrFinishPVPoint newInstance(Object activityOrFragment, Object... p) {
		// The page timestamp is epoch milliseconds, taken when the point is built.
		String page_ts = System.currentTimeMillis() + "";
		String page_name = BasePoint.checkPageName(activityOrFragment);
		String page_param = "";
		if (p != null && p.length > 0) {
			if (p[0] instanceof Bundle)
				page_param = ((Bundle)(p[0])).toString();
			else if (p[0] instanceof String)
				page_param = (String) p[0];
			else if (p[0] instanceof Map<?, ?>)
				page_param = JSON.toJSON(p[0]).toString();
		}
		String net_type = SAFUtils.isWiFiActive(LPApp.getInstance()) ? "WIFI" : "NON-WIFI";
		OpenOrFinishPVPoint instance = new OpenOrFinishPVPoint("1", page_ts, net_type, page_name, page_param, "open"
				+ page_name);
		return instance;
	}

	public MaReportCommonInfo createMaReportCommonInfo() {
		MaReportCommonInfo mrci = new MaReportCommonInfo();
		// Marks the record as a page view; the current page and its param come from the fields set
		// at build time, and every other page field is sent empty.
		mrci.bussinessType = JDMaUtils.LogType.LOGPV;

		// 填充基本属性
		mrci.pin = uid;
		mrci.loadTime = "";
		mrci.lon = lon;
		mrci.lat = lat;
		mrci.uidCat = "";
		// 填充PV属性
		mrci.curPage = page_name;
		mrci.interfParam = page_param;
		mrci.lastPage = "";
		mrci.referParam = "";
		mrci.skuId = "";
		mrci.ordId = "";
		mrci.shopId = "";
		return mrci;
	}
}
