/*
 * Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException (com.baidu.mapapi.navi).
 */
package com.baidu.mapapi.navi;

/** Thrown when no Baidu Map app can take the navigation request. */
public class BaiduMapAppNotSupportNaviException extends Exception {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
