/*
 * Stateless helpers for the push SDK: manifest meta-data lookups, where absent entries become ""
 * or false; checks for running services, installed packages and connectivity; and 32-character hex
 * ids from random UUIDs.
 */
package com.weltetia.cloud.jdpush.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.weltetia.cloud.jdpush.constant.Constants;

import java.util.UUID;

public class CommonUtil {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 宿主app在meta-data JD_PUSH_APPID中配置的AppID，没有配置时返回""
	 */
	public static String getAppID(Context context) {
		try {
			// Any failure, including a missing entry from getMetaData, yields ""; a non-string
			// value passes through toString, so a numeric 123 gives "123".
			return getMetaData(context, Constants.DataKey.JD_CLOUD_APP_ID_KEY).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 推送服务所在的包名，未同步时为本应用
	 */
	public static String getPushServicePackageName(Context context) {
		return SPUtil.getString(context, Constants.SDKMsg.JD_CLOUD_SERVIC_PACKAGENAME, getPackageName(context));
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, Class<?> service) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A match needs both the class name and this app's package, so the same class run by
		// another app does not count.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(info.service.getClassName())
					&& getPackageName(context).equals(info.service.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network, as does a network that exists but is
		// not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取application的meta-data，没有该项时抛出NameNotFoundException
	 */
	public static Object getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
		Bundle metaData = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// A missing meta-data Bundle and a missing key both end in the exception below.
		Object value = metaData == null ? null : metaData.get(key);
		if (value == null) {
			throw new PackageManager.NameNotFoundException(key);
		}
		return value;
	}

	public static String nextUniqueId() {
		// Removing the four hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean hasApp(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details; NameNotFoundException means the package is
			// not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static boolean IsEnabelPrintLog(Context context) {
		return getBooleanMetaData(context, Constants.DataKey.Print_Log);
	}

	public static boolean IsEnabelSaveLog(Context context) {
		return getBooleanMetaData(context, Constants.DataKey.Save_Log);
	}

	private static boolean getBooleanMetaData(Context context, String key) {
		try {
			// Only the text "true", in any case, gives true; a null context, a missing key or any
			// other value gives false.
			return context != null && Boolean.parseBoolean(getMetaData(context, key).toString());
		} catch (Exception e) {
			return false;
		}
	}
}
