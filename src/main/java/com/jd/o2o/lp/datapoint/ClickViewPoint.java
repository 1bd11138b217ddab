/*
 * Builds a click report from the clicked screen, the handler method and loose extra arguments,
 * then converts it into the SDK's click record. newInstance works out every string field, and the
 * constructor passes the fixed type "3" to BasePoint. createMaReportCommonInfo copies the user,
 * location, event id and event param into the record that DataPointManager.clickView sends.
 */
package com.jd.o2o.lp.datapoint;

import android.os.Bundle;
import android.view.View;

import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.jd.o2o.lp.app.LPApp;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Method;
import java.util.Map;

public class ClickViewPoint extends BasePoint {
	/** 点击时间戳 */
	public String click_ts;
	/** 点击事件ID */
	public String event_id;
	/** 点击事件名称 */
	public String event_func;
	/** 控件参数 */
	public String event_param;
	/** 点击后跳转的页面名字 */
	public String next_page_name;
	/** 点击后跳转页面的参数 */
	public String next_page_param;
	/** 搜索条件筛选 */
	public String search_screening;
	/** 搜索结果个数 */
	public String search_result;

	public ClickViewPoint(String click_ts, String net_type, String page_name, String page_param, String event_id,
			String event_func, String event_param, String next_page_name, String next_page_param,
			String search_screening, String search_result) {
		super("3", net_type, page_name, page_param);
		this.page_name = page_name;
		this.page_param = page_param;
		this.click_ts = click_ts;
		this.event_id = event_id;
		this.event_func = event_func;
		this.event_param = event_param;
		this.next_page_name = next_page_name;
		this.next_page_param = next_page_param;
		this.search_screening = search_screening;
		this.search_result = search_result;
	}

	public static ClickViewPoint newInstance(Object activityOrFragment, View clickView, Method method, String eventId,
			Object... p) {
		// The timestamp is epoch milliseconds as text, taken when the point is built rather than
		// when it is sent.
		String click_ts = System.currentTimeMillis() + "";
		String page_name = BasePoint.checkPageName(activityOrFragment);
		String page_param = "";
		String event_id = "";
		// An explicit eventId wins; otherwise the handler method's name is used, and with neither,
		// the blank eventId passes through unchanged.
		if (StringUtils.isBlank(eventId))
			event_id = method == null ? eventId : method.getName();
		else
			event_id = eventId;
		String event_func = "";
		// event_func always names the method when there is one, so it differs from event_id
		// whenever an explicit eventId is given.
		if (method != null) {
			event_func = method.getName();
		} else {
			event_func = event_id;
		}

		String event_param = "";
		String next_page_name = "";
		String next_page_param = "";
		String search_screening = "";
		String search_result = "";

		// Extras are positional: p[0] is the current page's param, p[1] the next page name and
		// p[2] its param. The next-page pair is read only when at least three values are passed,
		// so two values set just the page param, and a non-String p[1] gives an empty name.
		if (p != null) {
			if (p.length >= 1) {
				if (p[0] instanceof Bundle)
					page_param = ((Bundle)(p[0])).toString();
				else if (p[0] instanceof String)
					page_param = (String) p[0];
				else if (p[0] instanceof Map<?, ?>)
					page_param = JSON.toJSON(p[0]).toString();
				else
					page_param = SAFUtils.printObject(p[0]);
			}
			if (p.length >= 3) {
				next_page_name = p[1] instanceof String ? (String) p[1] : "";
				if (p[2] instanceof Bundle)
					next_page_param = ((Bundle)(p[2])).toString();
				else if (p[2] instanceof String)
					next_page_param = (String) p[2];
				else
					next_page_param = SAFUtils.printObject(p[2]);
			}
		}

		// The network kind is sampled at build time, not at send time.
		String net_type = SAFUtils.isWiFiActive(LPApp.getInstance()) ? "WIFI" : "NON-WIFI";

		ClickViewPoint instance = new ClickViewPoint(click_ts, net_type, page_name, page_param, event_id, event_func,
				event_param, next_page_name, next_page_param, search_screening, search_result);
		return instance;
	}

	public MaReportCommonInfo createMaReportCommonInfo() {
		MaReportCommonInfo mrci = new MaReportCommonInfo();
		// Marks the record as a click; fields this point does not track are sent as empty strings,
		// and the search and next-page fields are not copied at all.
		mrci.bussinessType = JDMaUtils.LogType.LOGCLICK;

		mrci.pin = uid;
		mrci.loadTime = "";
		mrci.lon = lon;
		mrci.lat = lat;
		mrci.uidCat = "";

		// 填充点击属性
		mrci.clickId = event_id;
		mrci.clickParam = event_param;
		mrci.referParam = "";
		return mrci;
	}
}
