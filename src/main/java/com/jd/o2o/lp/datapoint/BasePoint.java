/*
 * Holds the fields every reporting point shares. The constructor fills in the user id, the last
 * known location and the creation time, while subclasses pass in the type, network kind and page
 * data. checkPageName turns an activity or fragment into the page name used in reports, using a
 * fixed table keyed by simple class name. toString prints the instance field by field.
 */
package com.jd.o2o.lp.datapoint;

import android.text.format.Time;

import cn.zenrorio.saf.utils.SAFUtils;

import com.baidu.location.BDLocation;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class BasePoint {
	/**
	 * Keys are simple class names and values are the first-level page names that get reported; two
	 * classes map to "Home", so both report as the same page.
	 */
	static Map<String, String> HOME_PAGE_NAME_MAP = new HashMap<String, String>() {
		private static final long serialVersionUID = -7856122504089017354L;
		{
			put("MainFragment", "Home"); // 首页
			put("GrabOrderListFragment", "Home"); // 首页

			put("LoginActivity", "LoginView"); // 登录
			put("RegisterActivity", "RegisterView"); // 注册
			put("VerificationActivity", "MobileCheck"); // 手机校验
			put("LeftMenuFragment", "AboutMe"); // 关于我们
			put("MyAccountFragment", "MyAcc"); // 我的账户
			put("WorkCardActivity", "NameCard"); // 我的名片
			put("UpdateUserPwdFragment", "ChangePwd"); // 修改密码

			put("AreadyTaskFragment", "PickOrder"); // 已领取的也就是待取货
			put("TaskActionActivity", "PickUp"); // 选择门店后跳转到的页面
			put("EndTaskActivity", "Service"); // 送达界面

			put("MyActivityFragment", "MyEvents"); // 我的活动
			put("MessageCenterFragment", "MyMessage"); // 系统消息
			put("MyQrcodeFragment", "InviteFriend"); // 邀请好友
			put("MyInviteFragment", "InviteBind"); // 被邀请人记录
		}
	};

	/**
	 * The constructor reads the last location from this manager, so it must be set before the
	 * constructor body runs, which Java field initialisers guarantee.
	 */
	LocationManager locationManager = LocationManager.getInstance();

	/** 上报类型 */
	public String type;
	/** 用户ID */
	public String uid;
	/** 经度 */
	public String lon;
	/** 纬度 */
	public String lat;
	/** 城区编码 */
	public String user_site_cy_name = "";
	/** 省份编码 */
	public String user_site_province_nam = "";
	/** 城市名称:城市编码 */
	public String user_site_city_name = "";
	/** 网络类别（WIFI或NON-WIFI） */
	public String net_type;
	/** 页面名字 */
	public String page_name;
	/** 页面参数 */
	public String page_param;
	/** 下一跳页面名字 */
	public String next_pagename;
	/** 上报时间 */
	public String report_time;

	public BasePoint(String type, String net_type, String page_name, String page_param) {
		super();
		this.type = type;
		this.uid = "" + User.currentUser().id;
		BDLocation location = locationManager.getLastLocation();
		// Without a location, lon and lat stay null and user_site_city_name keeps its empty
		// default; with one, the city is stored as its name and code joined by a colon.
		if (location != null) {
			this.lon = location.getLongitude() + "";
			this.lat = location.getLatitude() + "";
			this.user_site_city_name = location.getCity() + ":" + location.getCityCode();
		}
		this.net_type = net_type;
		this.page_name = page_name;
		this.page_param = page_param;
		// report_time holds the moment of creation.
		Time time = new Time();
		time.setToNow();
		this.report_time = time.toString();
	}

	/**
	 * 上报的名称为类名 只要将class类名或事fragment类名放到map对应，其值为1级页面 如：home、LoginView等等
	 */
	protected static String checkPageName(Object activityOrFragment) {
		String name = "";
		if (activityOrFragment != null)
			name = activityOrFragment.getClass().getSimpleName();
		// An unlisted class keeps its simple name, so a MainFragment reports "Home" while any
		// other fragment reports its own class name; a null argument gives "", which is not a key,
		// so "" is returned.
		return HOME_PAGE_NAME_MAP.containsKey(name) ? HOME_PAGE_NAME_MAP.get(name) : name;
	}

	@Override
	public String toString() {
		return SAFUtils.printObject(this);
	}

}
