package com.weltetia.jdmanew.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.weltetia.jdmanew.model.ReportStrategyModel;

/**
 * Names the active network the way report strategies key their limits: "wifi", "2g", "3g" or "4g",
 * and "none" when there is no connection.
 */
public class NetUtils {
    public static final String NETWORK_TYPE_NONE = "none";

    /** NR (5G) has no constant in older SDKs; it counts as "4g", the fastest class strategies know. */
    private static final int NETWORK_TYPE_NR = 20;

    /**
     * Wifi and ethernet (both unmetered) give "wifi"; a mobile network is classed by its subtype,
     * an unknown subtype as "2g", the most sparing class. Without a connection, or without the
     * ACCESS_NETWORK_STATE permission, the result is "none", which strategies treat with their
     * defaults.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            MaCommonUtil.MaCommonUtilLog("NetUtils", "getNetworkType: " + e);
        }
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
        case ConnectivityManager.TYPE_ETHERNET:
            return ReportStrategyModel.NETWORK_TYPE_WIFI;
        default:
            return mobileClass(info.getSubtype());
        }
    }

    public static boolean isWifi(Context context) {
        return ReportStrategyModel.NETWORK_TYPE_WIFI.equals(getNetworkType(context));
    }

    private static String mobileClass(int subtype) {
        switch (subtype) {
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return ReportStrategyModel.NETWORK_TYPE_3G;
        case TelephonyManager.NETWORK_TYPE_LTE:
        case TelephonyManager.NETWORK_TYPE_IWLAN:
        case NETWORK_TYPE_NR:
            return ReportStrategyModel.NETWORK_TYPE_4G;
        default:
            return ReportStrategyModel.NETWORK_TYPE_2G;
        }
    }
}
