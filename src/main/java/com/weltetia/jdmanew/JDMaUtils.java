/*
 * Records analytics events and carries tracking parameters between the app and M pages. Each send
 * method checks its inputs, tags the report with a LogType and hands it to sendData, which fetches
 * the shared JDMaCore through getCore (calling init when no core is cached) and passes the report,
 * extra map and format type to reqRecord, dropping any failure. The static fields hold state
 * shared by every caller: the cached core, session info, a page-view counter and the values last
 * parsed by setMParam. setMParam reads those values from JSON and persists utm and ad fields,
 * while formatMUrl packs the current values back into a URL parameter.
 */
package com.weltetia.jdmanew;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.MparmInfo;
import com.weltetia.jdmanew.common.utils.SessionParamInfo;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class JDMaUtils {
	private static final String LOG_TAG = JDMaUtils.class.getSimpleName();

	/**
	 * Each send method except sendException writes its matching value into the caller's
	 * MaReportCommonInfo.bussinessType before recording.
	 */
	public enum LogType{LOGPV, LOGCLICK, LOGPROPERTY, LOGORDER, LOGSHOW}

	/**
	 * Null until init succeeds and again after destroy; getCore treats null as the signal to run
	 * init, so sends after destroy rebuild the core through the factory.
	 */
	private static JDMaCore mCore;
	private static SessionParamInfo sessionParamInfo = null;
	/**
	 * Incremented only by sendPagePv and written as the seq value in formatMUrl; destroy does not
	 * reset it.
	 */
	private static int sSeq = 0;
	/**
	 * sMSession, sMSeq and mExt are overwritten by each parsed setMParam call and set to null when
	 * their key is absent from the JSON.
	 */
	private static String sMSession = null;
	private static String sMSeq = null;
	private static MparmInfo sMparam = null;
	private static String mExt = null;
	/**
	 * Empty means no address found yet, so getIPAddress repeats the interface scan on every call
	 * until one is cached.
	 */
	private static String ipAddress = "";

	//-----------------------------------init function---------------------------------------------------------------
	// init the common 	info
	public static void init(Context context, MaInitCommonInfo maInitCommonInfo) {
		// With a null context init does nothing and any previously cached core stays.
		if (context != null) {
			// Failures are swallowed; if one occurs after mCore is assigned, the session or M page
			// parameters stay null and are loaded lazily later by getCurSession or getMparam.
			try {
				// The factory builds a core only when none exists, so maInitCommonInfo passed on
				// later calls is not used while an instance is alive.
				mCore = JDMaFactory.getJDMaInstance(JDMaFactory.RECORD_BY_DB, context, maInitCommonInfo);
				mCore.init(context);
				sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
				sMparam = MaCommonUtil.getMpageParam(context);
			} catch (Throwable e) {

			}
		}
	}

	//------------------------------------ write database function--------------------------------------------------------
	public static boolean sendClickData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> map) {
		boolean res = true;
		// The result only reports whether these checks passed; errors inside sendData are
		// swallowed, so true does not prove the event was stored.
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
			res = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGCLICK;
			sendData(context, maInitCommonInfo, maReportCommonInfo, map, 1);
		}
		return res;
	}

	public static boolean sendOrderData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> map, String orderId) {
		boolean res = true;
		// An order id must come from the argument or already be on the report; orderId "" with
		// ordId "A1" passes and keeps "A1", while a non-empty argument overwrites it.
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo
				||(TextUtils.isEmpty(orderId) && TextUtils.isEmpty(maReportCommonInfo.ordId))) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null or orederId is null");
			res = false;
		} else {
			if (!TextUtils.isEmpty(orderId)) {
				maReportCommonInfo.ordId = orderId;
			}
			maReportCommonInfo.bussinessType = LogType.LOGORDER;
			sendData(context, maInitCommonInfo, maReportCommonInfo, map, 1);
		}
		return res;
	}

	public static boolean sendPropertyData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> map) {
		boolean res = true;
		// Property events are rejected unless loadTime is non-empty.
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo
				|| TextUtils.isEmpty(maReportCommonInfo.loadTime)) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null or loadTime is null");
			res = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGPROPERTY;
			sendData(context, maInitCommonInfo, maReportCommonInfo, map, 1);
		}
		return res;
	}

	public static boolean sendShowData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> map) {
		boolean res = true;
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
			res = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGSHOW;
			sendData(context, maInitCommonInfo, maReportCommonInfo, map, 1);
		}
		return res;
	}

	public static boolean sendPagePv(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo, HashMap<String, String> map) {
		boolean res = true;
		if (null == context || null == maInitCommonInfo || null == maReportCommonInfo) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
			res = false;
		} else {
			maReportCommonInfo.bussinessType = LogType.LOGPV;
			// The counter moves before the record is handed over, so the first page view takes
			// sSeq from 0 to 1 before reqRecord runs.
			incCurSeq();
			sendData(context, maInitCommonInfo, maReportCommonInfo, map, 1);
		}
		return res;
	}

	public static boolean sendException(Context context, MaInitCommonInfo maInitCommonInfo, HashMap<String, String> map) {
		// Unlike the other senders this needs a non-null map, passes no report at all and uses
		// format type 0 instead of 1.
		boolean res = false;
		if (null == context || null == maInitCommonInfo  || null == map) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == context||null == maInitCommonInfo||null == maReportCommonInfo is null");
			res = false;
		} else {
			sendData(context, maInitCommonInfo, null, map, 0);
			res = true;
		}
		return res;
	}

	//-----------------------------------------get ip address--------------------------------------------------
	public static String getIPAddress() {
		if (TextUtils.isEmpty(ipAddress)) {
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						// The loops keep overwriting, so the cached value is the last non-loopback
						// address enumerated across all interfaces, IPv4 or IPv6, upper-cased; a
						// thrown exception leaves it empty.
						if (!addr.isLoopbackAddress()) {
							ipAddress = addr.getHostAddress().toUpperCase();
						}
					}
				}
			} catch (Exception ex) {
			}
		}
		return ipAddress;
	}
	//---------------------------static private function------------------------------------------------------------------
	private static void sendData(Context context, MaInitCommonInfo maInitCommonInfo, MaReportCommonInfo maReportCommonInfo,
								 HashMap<String, String> map, int formatType) {
		// Errors from getCore, such as a null context or failed init, and from reqRecord end here,
		// so callers never see an exception.
		try {
			getCore(context, maInitCommonInfo).reqRecord(maReportCommonInfo, map, formatType);
		} catch (Throwable e) {

		}
	}

	private static JDMaCore getCore(Context context, MaInitCommonInfo maInitCommonInfo) throws Throwable {
		if (context == null) {
			throw new Exception("context is null");
		}
		if (mCore == null) {
			init(context, maInitCommonInfo);
		}
		// Checked again because init swallows its own failures and can leave mCore null.
		if (mCore == null) {
			throw new Exception("find some exception when get core..");
		}
		return mCore;
	}

	public static void destroy() {
		try {
			JDMaFactory.clearInstance();
		} catch (Throwable e) {

		}
		// Cleared even if clearInstance threw; session info, sSeq and M page values are kept.
		mCore = null;
	}

	public static String getCurrentMicrosecond() {
		// Milliseconds divided by 1000 and printed with six decimals, e.g. 1234567 ms gives
		// "1234.567000"; the last three digits are zero because the clock has millisecond
		// resolution.
		return "" + String.format(Locale.US, "%.6f", (System.currentTimeMillis() + 0.0) / 1000);
	}

	public static SessionParamInfo getCurSession(Context context) {
		if (null == sessionParamInfo) {
			sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
		}
		return sessionParamInfo;
	}

	public synchronized static void incSessionInfo(Context context) {
		if (null == sessionParamInfo) {
			sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
		}
		// Replaces the cached session with the one returned by MaCommonUtil.incSessionInfo, so
		// later getMSession calls use its curSession.
		sessionParamInfo = MaCommonUtil.incSessionInfo(context);
	}

	/**
	 * Synchronized so concurrent page views do not lose increments.
	 */
	synchronized static private void incCurSeq() {
		sSeq++;
	}

	public static int getCurSeq() {
		return sSeq;
	}

	private static boolean checkNeedUpdateMPramaFiled(String modifyParmaInfo) {
		// Any non-null value counts, including an empty string from the JSON.
		boolean res = true;
		if (modifyParmaInfo == null) {
			res = false;
		}
		return res;
	}

	// parse the JSON parameters passed from the M page, save utm/ad info and return the refer url
	static public String setMParam(Context context, String classParam) {
		String refer = null;
		// Null input returns "" and leaves stored state untouched; malformed JSON returns null
		// because refer is still null when the constructor throws.
		if (classParam == null) {
			return "";
		}
		String utm_source = null;
		String utm_campain = null;
		String utm_medium = null;
		String utm_term = null;
		String adk = null;
		String ads = null;
		JSONObject jsonobj;
		boolean res = true;
		try {
			jsonobj = new JSONObject(classParam);
			if (jsonobj.has(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY)) {
				sMSession = jsonobj.getString(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY);
			} else {
				sMSession = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY)) {
				sMSeq = jsonobj.getString(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY);
			} else {
				sMSeq = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY)) {
				utm_source = jsonobj.getString(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY);
			} else {
				utm_source = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY)) {
				utm_campain = jsonobj.getString(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY);
			} else {
				utm_campain = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY)) {
				utm_medium = jsonobj.getString(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY);
			} else {
				utm_medium = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY)) {
				utm_term = jsonobj.getString(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY);
			} else {
				utm_term = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY)) {
				refer = jsonobj.getString(MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY);
			} else {
				refer = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_ADK_KEY)) {
				adk = jsonobj.getString(MaCommonUtil.M_TO_APP_ADK_KEY);
			} else {
				adk = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_ADS_KEY)) {
				ads = jsonobj.getString(MaCommonUtil.M_TO_APP_ADS_KEY);
			} else {
				ads = null;
			}
			if (jsonobj.has(MaCommonUtil.M_TO_APP_RESAVER_EXT)) {
				mExt = jsonobj.getString(MaCommonUtil.M_TO_APP_RESAVER_EXT);
			} else {
				mExt = null;
			}
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "sMSession:" + sMSession + " sMSeq:" + sMSeq + " utmSource:" + utm_source
					+ " utmCampain" + utm_campain + " utmMedium utmTerm" + utm_term + " refer:" + refer + " adk:" + adk + " ads" + ads);
		} catch (Exception e) {
			res = false;
		}
		// Nothing is persisted unless the whole JSON was read without error.
		if (res == true) {
			// One utm field present rewrites all four, so absent ones are stored as null; e.g.
			// only a source "x" clears campaign, medium and term.
			if (checkNeedUpdateMPramaFiled(utm_source) || checkNeedUpdateMPramaFiled(utm_campain)
					|| checkNeedUpdateMPramaFiled(utm_medium) || checkNeedUpdateMPramaFiled(utm_term)) {
				// sMparam is loaded through getMparam if init has not set it yet.
				getMparam(context);
				sMparam.mUtmSource = utm_source;
				sMparam.mUtmCampain = utm_campain;
				sMparam.mUtmMedium = utm_medium;
				sMparam.mUtmTerm = utm_term;
				MaCommonUtil.mPageParamSave(context, sMparam);
			}
			// Ad fields are saved only when both adk and ads are present.
			if (checkNeedUpdateMPramaFiled(ads) && checkNeedUpdateMPramaFiled(adk)) {
				getMparam(context);
				sMparam.mAdk = adk;
				sMparam.mAds = ads;
				MaCommonUtil.adsInfoSave(context, sMparam);
			}
		}
		return refer;
	}

	static public String getReserveData() {
		return mExt;
	}

	/**
	 * setMParam and formatMUrl dereference this result directly without a null check.
	 */
	static public MparmInfo getMparam(Context context) {
		if (sMparam == null) {
			sMparam = MaCommonUtil.getMpageParam(context);
		}
		return sMparam;
	}

	// append the app tracking parameters to the url as "__clsparam"
	static public String formatMUrl(Context context, String url, String pid, String clientId, String siteId, String appVersion) {
		String formatUrl;
		MparmInfo mparam = getMparam(context);
		StringBuilder sb = new StringBuilder();
		JSONObject jsonobj;
		StringBuilder preAppKeySb = new StringBuilder();
		try {
			jsonobj = new JSONObject();
			jsonobj.put(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY, getMSession(context, clientId));
			jsonobj.put(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY,sSeq);
			jsonobj.put(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY,mparam.mUtmSource);
			jsonobj.put(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, mparam.mUtmCampain);
			jsonobj.put(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY, mparam.mUtmMedium);
			jsonobj.put(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY, mparam.mUtmTerm);
			jsonobj.put(MaCommonUtil.M_TO_APP_CURRENT_URL_PRMAN_KEY, url);
			// "pin" carries pid unchanged while "pid" carries the form returned by
			// CommonInfoModel.getEncryptLoginUserName.
			jsonobj.put("pin", pid);
			jsonobj.put("pid",CommonInfoModel.getEncryptLoginUserName(pid));
			jsonobj.put(MaCommonUtil.M_TO_APP_ADK_KEY, mparam.mAdk);
			jsonobj.put(MaCommonUtil.M_TO_APP_ADS_KEY, mparam.mAds);
			// Built as siteId|appVersion|Android followed by the OS release passed through
			// spilitSubString with 12; e.g. siteId "s" and appVersion "1.0" give "s|1.0|Android"
			// plus that release part.
			preAppKeySb.append(siteId).append("|").append(appVersion).append("|")
					.append("Android")
					.append(CommonInfoModel
							.spilitSubString(Build.VERSION.RELEASE, 12));
			jsonobj.put(MaCommonUtil.M_TO_APP_PRE_APP_KEY, preAppKeySb.toString());
			if (mExt != null) {
				jsonobj.put(MaCommonUtil.M_TO_APP_RESAVER_EXT, mExt);
			}
			// The JSON is URL-encoded as the parameter's value; a null url throws here and an
			// empty string is returned.
			String clsparam = URLEncoder.encode(jsonobj.toString(), "UTF-8");
			if (url.contains("?")) {
				sb.append(url).append("&__clsparam=").append(clsparam);
			} else {
				sb.append(url).append("?__clsparam=").append(clsparam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After any exception above the builder is still empty, so the caller receives "" rather
		// than the unmodified url.
		formatUrl = sb.toString();
		return formatUrl;
	}

	static public String getMSession(Context context, String clientId) {
		// Falls back to "clientId|0" when no session info can be loaded.
		String mSession = clientId + "|0";
		if (null == sessionParamInfo) {
			sessionParamInfo = MaCommonUtil.initCurrSessionInfo(context);
		}
		if (null != sessionParamInfo) {
			mSession = clientId + "|" + sessionParamInfo.curSession;
		}
		return mSession;
	}

	static public String getSMSession() {
		return sMSession;
	}

	static public String getSMSeq() {
		return sMSeq;
	}

	static public void setCurrDebugMode(Context context, MaInitCommonInfo maInitCommonInfo,boolean isDebugModel) throws Throwable{
		// The debug flag on MaCommonUtil is set before the core is fetched, so it stays changed
		// even when getCore then throws for a null context or failed init.
		MaCommonUtil.setIsDebugMode(isDebugModel);
		getCore(context, maInitCommonInfo);
		if (mCore == null) {
			throw new Exception("find some exception core is null");
		}else {
			mCore.setCurrDebugMode(isDebugModel);
		}
	}
}
