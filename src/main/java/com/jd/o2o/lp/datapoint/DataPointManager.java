/*
 * Sets up the reporting SDK once and forwards page-view and click points to it, all through static
 * state. getInstance must run before openActivityOrFragment or clickView, because those pass
 * mContext and maInitCommonInfo, which getInstance fills. The other helpers are standalone
 * conversions.
 */
package com.jd.o2o.lp.datapoint;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.zenrorio.saf.log.L;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点管理
 */
public class DataPointManager {
	public static final String TAG = "DataPointManager";
	protected static Context mContext;
	public static MaInitCommonInfo maInitCommonInfo = null;
	static boolean isTest = false;

	/**
	 * siteId and itemId both take the site name chosen by isTest, so isTest must be read before
	 * this runs, as getInstance does.
	 */
	public static void initMaInitCommonInfo() {
		LPApp app = LPApp.getInstance();
		String siteName = isTest ? "YOUR_TEST_SITE_ID" : "YOUR_SITE_ID";
		maInitCommonInfo = new MaInitCommonInfo();
		maInitCommonInfo.uuid = app.deviceid;
		maInitCommonInfo.siteId = siteName;
		maInitCommonInfo.osPlant = "android";
		maInitCommonInfo.appVersion = app.version;
		maInitCommonInfo.appVersionC = app.versionCode + "";
		maInitCommonInfo.appBuild = app.versionCode + "";
		maInitCommonInfo.channelInfo = LPApp.channel;
		maInitCommonInfo.itemId = siteName;
	}

	/**
	 * It returns nothing. Each call refreshes mContext and isTest, but init and incSessionInfo run
	 * only while maInitCommonInfo is null, so repeated calls do not repeat them; isTest becomes
	 * true only when the resource text is exactly "true".
	 */
	public static void getInstance() {
		mContext = LPApp.getInstance().getApplicationContext();
		if (mContext != null)
			isTest = "true".equals(mContext.getString(R.bool.isTest));
		if (maInitCommonInfo == null) {
			initMaInitCommonInfo();
			JDMaUtils.init(mContext, maInitCommonInfo);
			JDMaUtils.incSessionInfo(mContext);
			// A failure while enabling debug mode is caught and logged, so it cannot abort setup.
			try {
				if (isTest) {
					// 是否debug模式
					JDMaUtils.setCurrDebugMode(mContext, maInitCommonInfo, true);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				L.e("set debug error", e);
			}
		}
	}

	/**
	 * Destroys the SDK's core; maInitCommonInfo stays set, and the next record builds a new core.
	 */
	public static void destroy() {
		JDMaUtils.destroy();
	}

	public static void openActivityOrFragment(OpenOrFinishPVPoint openPvPoint) {
		// 打开activity或者fragment
		JDMaUtils.sendPagePv(mContext, maInitCommonInfo, openPvPoint.createMaReportCommonInfo(),
				new HashMap<String, String>());
	}

	public static void clickView(ClickViewPoint pvPoint) {
		// 点击控件
		JDMaUtils.sendClickData(mContext, maInitCommonInfo, pvPoint.createMaReportCommonInfo(),
				new HashMap<String, String>());
	}

	/**
	 * 通过反射把对象（含父类）的字段复制到map
	 */
	public static HashMap<String, String> copyProp2Map(Object obj) {
		// Returns null for a null obj. Otherwise, values are stored as text, so a null field
		// becomes "null", and a superclass field with the same name overwrites the subclass value
		// because superclasses are walked last.
		HashMap<String, String> keyMap = null;
		if (obj != null) {
			keyMap = new HashMap<String, String>();
			try {

				Class cls = obj.getClass();
				keyMap = (HashMap<String, String>) initMapByObj(obj, cls, keyMap, !(cls.getSuperclass() == Object.class));
			} catch (SecurityException e) {
				e.printStackTrace();
				L.e("copyProp2Map is SecurityException", e);
			} catch (Exception e) {
				e.printStackTrace();
				L.e("copyProp2Map is Exception", e);
			}
			L.dWithTag(TAG, keyMap);
		} else {
			L.dWithTag(TAG, "the obj is null or keys is null");
		}
		return keyMap;
	}

	/**
	 * 把cls声明的字段放入keyMap，isFirst为true时继续处理父类
	 */
	private static Map<String, String> initMapByObj(Object obj, Class cls, Map<String, String> keyMap,
			boolean isFirst) throws IllegalArgumentException, IllegalAccessException {
		try {
			if (cls != Object.class) {
				Field[] fields = cls.getDeclaredFields();
				for (Field f : fields) {
					keyMap.put(f.getName(), f.get(obj) + "");
				}
			}
			if (isFirst) {
				// For a ClickViewPoint the walk visits ClickViewPoint, then BasePoint, then
				// Object, whose fields are skipped; b is false once the superclass is Object,
				// which ends the recursion.
				boolean b = !(cls.getSuperclass() == Object.class);
				keyMap = initMapByObj(obj, cls.getSuperclass(), keyMap, b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, e);
		}
		return keyMap;
	}

	/**
	 * 根据一个View获取一个事件ID
	 */
	public static String getEventIdByViewId(View v, int[] ids, String eventIds[]) {
		// Returns "" when an array is null, the lengths differ, the view is null or no id matches;
		// the first matching index wins, so ids {a, b} with eventIds {"x", "y"} and a view whose
		// id is b give "y".
		String eventId = "";
		if (ids != null && eventIds != null) {
			if (ids.length == eventIds.length) {
				if (v != null) {
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] == v.getId()) {
							eventId = eventIds[i];
							break;
						}
					}
				} else {
					L.dWithTag(TAG, "the view is null");
				}
			} else {
				L.dWithTag(TAG, "the buttonIds.length != eventIds.length");
			}
		} else {
			L.dWithTag(TAG, "the buttonIds == null || eventIds == null");
		}

		return eventId;
	}

	/**
	 * 把fragment/activity的参数按key转换为map
	 * @param bundle 页面来源中的参数
	 * @param keys   页面来源中的参数的每个key
	 * @param convertKeys 包装后的key一一对应于keys
	 */

	public static Map<String, Object> getMapByBundle(Bundle bundle, String keys[], String convertKeys[]) {
		// A null key array or a null bundle gives an empty map rather than null.
		if (keys == null || convertKeys == null) {
			L.dWithTag(TAG, "bundleKeys == null || mapKeys == null");
			return new HashMap<String, Object>();
		}

		if (keys.length != convertKeys.length) {
			L.dWithTag(TAG, "bundleKeys.length != mapKeys.length");
		}

		if (bundle == null) {
			L.dWithTag(TAG, "bundle == null");
			return new HashMap<String, Object>();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			boolean containsKey = bundle.containsKey(keys[i]);
			// Only keys present in the bundle are copied, each under the convertKeys entry at the
			// same index, so an absent key leaves no entry rather than a null value.
			if (containsKey) {
				map.put(convertKeys[i], bundle.get(keys[i]));
			}
		}

		return map;
	}
}
