/*
 * Version-check request. The constructor copies version and deviceId from the LPApp instance,
 * while code and platform keep their fixed defaults.
 */
package com.jd.o2o.lp.domain.request;

import com.jd.o2o.lp.app.LPApp;

/**
 * 更新版本请求
 * 
 * 
 */
public class CheckVersionRequest {
	public String code="jdzbc";
	public String deviceId;
	public String version;
	public String platform = "android";

	public CheckVersionRequest() {
		LPApp app = LPApp.getInstance();
		version = app.version;
		deviceId = app.deviceid;
	}

}
