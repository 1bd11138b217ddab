/*
 * Stand-in for the Baidu map SDK's BaiduMapNavigation (com.baidu.mapapi.navi). There is no Baidu
 * Map app to hand a route to, so the app navigation always refuses and the web navigation opens
 * the route's web page in a browser.
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

/** Starts navigation along a NaviParaOption's route. */
public final class BaiduMapNavigation {

	/** The web page that shows a route. */
	public static final String WEB_NAVI_URL = "http://map.example/direction";

	private BaiduMapNavigation() {
	}

	/** Always throws: no Baidu Map app is present to navigate. */
	public static void openBaiduMapNavi(NaviParaOption option, Context context)
			throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("no Baidu Map app installed");
	}

	/**
	 * Opens the route in a browser: WEB_NAVI_URL with origin and destination ("lat,lng") and their
	 * names; a missing start point leaves the origin out.
	 */
	public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
		Uri.Builder uri = Uri.parse(WEB_NAVI_URL).buildUpon();
		appendPoint(uri, "origin", option.startPoint, option.startName);
		appendPoint(uri, "destination", option.endPoint, option.endName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("BaiduMapNavigation", "no browser for " + intent.getData());
		}
	}

	private static void appendPoint(Uri.Builder uri, String key, LatLng point, String name) {
		if (point != null) {
			uri.appendQueryParameter(key, point.latitude + "," + point.longitude);
		}
		if (name != null) {
			uri.appendQueryParameter(key + "_name", name);
		}
	}
}
