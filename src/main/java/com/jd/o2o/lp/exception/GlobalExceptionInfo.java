/*
 * Serializable crash record: device and app details filled at registration, and stack_trace, which
 * is overwritten each time a crash is handled.
 */
package com.jd.o2o.lp.exception;

import java.io.Serializable;

public class GlobalExceptionInfo implements Serializable {
	
	private static final long serialVersionUID = 3131867918675880691L;

	//当前手机型号
	public String phoneModel;
	
	//当前Android版本
	public String phone_plateform_Version;

	// 获取设备的IMEI
	public String imei;

	public String appVersion;
	
	public String appName;

	public long date_time;

	//堆栈日志
	public String stack_trace;

}
