/*
 * Registration request body. The constructor stores the phone number, password, SMS code and
 * agreement flag entered by the user, then fills device, IP, location and version fields from the
 * LPApp instance, so it needs that instance in place before it runs.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.utils.NetworkUtils;

import com.baidu.location.BDLocation;
import com.jd.o2o.lp.app.LPApp;

/**
 * 注册的请求实体
 * 
 */
public class RegisterRequest {

	/**
	 * 手机号
	 */
	public String mobilePhoneNumber;
	/**
	 * 密码
	 */
	public String password;
	
	/**
	 * 注册短信验证码
	 */
	public String registerSmsCode;

	/**
	 * 是否选择风险协议. 0-不同意;1-同意
	 */
	public Integer insuranceProtocolFlag;
	
	/**
	 * 经度
	 */
	public String longitude;
	
	/**
	 * 纬度
	 */
	public String latitude;
	
	/**
	 * 设备唯一标识
	 */
	public String deviceNo;
	
	/**
	 * 注册IP
	 */
	public String requestIp;
	
	/**
	 * APP端设备模型型号
	 */
	public String mobileModel;
	
	/**
	 * APP下载渠道
	 */
	public String channel;
	
	/**
	 * 客户端操作系统信息(Android)
	 */
	public String clientOS;
	
	/**
	 * 系统版本信息
	 */
	public String platformVersion;
	
	/**
	 * 客户端版本信息
	 */
	public String clientVersion;
	
	/**
	 * 推荐人编码
	 */
	public String introducerId;
	
	/**
	 * 账号类型
	 */
	public String accountType;

	public RegisterRequest(String mobilePhoneNumber, String password,
						   String registerSmsCode, Integer insuranceProtocolFlag) {
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.password = password;
		this.registerSmsCode = registerSmsCode;
		this.insuranceProtocolFlag = insuranceProtocolFlag;
		LPApp app = LPApp.getInstance();

		// Coordinates come from the location cached in the session under "gps_cur_location". When
		// nothing is cached there, longitude and latitude stay null, and introducerId and
		// accountType are never set here.
		if (app.session.get("gps_cur_location") != null) {
			BDLocation myLocation = (BDLocation) app.session
					.get("gps_cur_location");
			if (myLocation != null) {
				this.longitude = myLocation.getLongitude() + "";
				this.latitude = myLocation.getLatitude() + "";
			} else {
				this.longitude = "0.0";
				this.latitude = "0.0";
			}
		}
		this.deviceNo = app.deviceid;
		this.requestIp = NetworkUtils.getIpAddress();
		this.mobileModel = app.mobileType;
		this.channel = LPApp.channel;
		// Appends the OS version straight onto the literal with no separator, so an osVersion of
		// "5.1" gives "Android5.1".
		this.clientOS = "Android" + app.osVersion;
		this.platformVersion = app.osVersion;
		this.clientVersion = app.version;

	}

}
