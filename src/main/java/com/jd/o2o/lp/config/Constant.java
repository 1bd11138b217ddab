/*
 * Holds app-wide constants and a lazily filled cache of server configuration. Most config getters
 * return their static field when it already holds a usable value (positive, non-blank or
 * non-empty). Otherwise they read the CfgInfoResponse stored in LPApp's session under CFG_INFO,
 * copy the needed field into the static cache and return it. All getters share the cfgInfoResponse
 * field, so each read overwrites it with the current session object. clearCfgInfoData resets only
 * part of the cache, so the fields it skips keep their values across a reset.
 */
package com.jd.o2o.lp.config;

import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.Dict;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资源常量
 * 
 */
public final class Constant {
	public static final String TOKEN = "token";
	/**
	 * Result codes: zero is success and each failure kind is a distinct negative value.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = -1;
	public static final int RESULT_IOERROR = -2;
	public static final int NETWORK_ERROR = -3;// 网络失败，连接错误
	public static final int GW_ERROR = -5;// 异常
	/**
	 * Thresholds read by getScreenType: a density of 3 or more maps to xxhdpi, and a density from
	 * 2 up to but not including 3 maps to xhdpi.
	 */
	public static final float DENSITY_XX_HDPI =3f;
	public static final float DENSITY_X_HDPI = 2f;

	public static final int APP_INTO_THE_BACKGROUND = 3;
	public static final int APP_WAKES_UP = 4;
	public static final int EXIT_APP = 5;

	public static final int DIALOG_SYSTEM = 1;
	public static final int DIALOG_POSTER = 2;
	public static final int DIALOG_LIST = 5;

	public static final String DIR = "/lp";
	public static final String CACHE_DIR = "/lp/images";
	public static final String LOG_DIR = "/lp/logs";

	
	public static final String MASSION_COUNT = "massion_count";
	public static final String MY_ACCOUNT = "my_account";
	public static final String SERVER_DATE = "server_date";
	public static final String SUBMIT_DISTANCE_MSG = "请确认已到正确的收货地址";
	
	/**
	 * Cache filled by getSubmitDistance; a value of 0 or less makes that getter re-read the
	 * session on every call and return SUBMIT_DISTANCE instead.
	 */
	public static int submitDistance = 0;
	public static String submitDistanceMsg;
	/**
	 * Density stays 0 until set elsewhere, and getScreenType treats 0 as xhdpi.
	 */
	public static float density = 0.0F;
	public static int width = 0;
	public static int height = 0;
	public static final String HDPI = "hdpi";
	public static final String X_HDPI = "xhdpi";
	public static final String XX_HDPI = "xxhdpi";

	/** 饿了么数据来源 **/
	public static final String SOURCE_ELE = "5";
	/** 京东数据来源 **/
	public static final String SOURCE_JD = "4";
	/** 饿了么数据来源 **/
	public static final String SOURCE_ELE_WHITE = "7";
	public static final String CARD_INFO_KEY = " card_info_key";
	/** 跳转到钱包的key **/
	public static final String WALLET_INFO_KEY = " wallet_info_key";
	/** gps定位保存 **/
	public static final String GPS_CUR_LOCATION = "gps_cur_location";// 当前定位
	public static final String GPS_LAST_LOCATION = "gps_last_location";// 上次定位
	public static final double LATITUDE_DEFAULT = 31.231706;// 上海默认纬度
	public static final double LONGITUDE_DEFAULT = 121.472644;// 上海默认经度
	public static final String CITY_PINGYIN_DEFAULT = "shanghai";// 上海默认
	public static final String CITY_NAME_DEFAULT = "上海";
	/**
	 * Fallback distance returned by getSubmitDistance whenever the configured value is not
	 * positive.
	 */
	public static final int SUBMIT_DISTANCE = 300;

	public static final String GRAB_LIMIT = "grab_limit";
	public static final String RSA_PUBLIC_KEY = "rsa_public_key";// 公钥

	// 任务详情订单状态
	public static final int ORDER_WAITING_GRAP = 10;// 待抢单
	public static final int ORDER_WAITING_DELIVERY = 20;// 待配送
	public static final int ORDER_DELIVERY_FAILED = 35;// 配送失败
	public static final int ORDER_RECEIVE_FAIL = 25;// 进入超时预警

	public static final int USER_LOGIN = 1;// 登录
	public static final int USER_LOGOFF = 2;// 注销
	public static final int TASK_WAITING_END = 30;// 结束

	// 任务列表选项卡
	public static final int TASK_LIST_UPCOMING = 20;// 即将配送
	public static final int TASK_LIST_CANCEL = 50;// 取消
	public static final int TASK_LIST_GRDBGOODS = 30;// 已取货
	public static final int TASK_LIST_COMPLETED = 40;// 已完成
	/**
	 * Last CfgInfoResponse taken from the session. It is replaced only when the session entry is
	 * non-null, so if that entry is removed, getters keep reading this earlier object.
	 */
	private static CfgInfoResponse cfgInfoResponse = null;

	/**
	 * Cached config values. Zero, null or empty means not loaded, so the matching getter looks in
	 * the session again on each call until a usable value arrives.
	 */
	private static int pageSize;
	private static int applyQuitFlag;
	private static int cancelTaskOrderTime;
	private static int deliveryOrderTimeliness;
	private static long lastUpdatedTime;
	private static List<Dict> incomeStatusMap;
	private static AppText appText;
	private static List<CfgInfoResponse.PhoneItem> phoneInfo;
	private static int range;
	private static String autoSourceSysIds;
	private static String disAutoInputSourceSysIds;
	
	/**
	 * Public and mutable; isOpenInvite treats only the value 1 as open, and any other value sends
	 * it back to the session.
	 */
	public static int  inviteSwitch;//邀请开关：1打开，非1关闭
	public static int searchDeliveryFeeSwich;//接单红包开关
	private static String inviteMsg;
	/**
	 * Returns the cached list if it is non-empty. Otherwise it copies the server's phone items
	 * into a new ArrayList and caches that list. It returns null when the session has no usable
	 * phone list and nothing was cached before.
	 */
	public static List<CfgInfoResponse.PhoneItem> getPhoneInfo() {
		if (Lists.isNoBlank(phoneInfo)) {
			return phoneInfo;
		} else {
			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.customerServicePhoneInfo != null
						&& Lists.isNoBlank(cfgInfoResponse.result.customerServicePhoneInfo.phoneInfo)) {
					phoneInfo = new ArrayList<CfgInfoResponse.PhoneItem>();
					for (CfgInfoResponse.PhoneItem item : cfgInfoResponse.result.customerServicePhoneInfo.phoneInfo) {
						phoneInfo.add(item);
					}
				}
			}
			return phoneInfo;
		}
	}

	/**
	 * Resets page size, cancel time, income labels, phone list, timeliness, update time, training,
	 * range and invite message, so their getters reload from the session. appText, the
	 * source-system ids, the submit distance and message, and both switches are left unchanged.
	 */
	public static void clearCfgInfoData() {
		pageSize = 0;
		cancelTaskOrderTime = 0;
		incomeStatusMap = null;
		phoneInfo = null;
		deliveryOrderTimeliness = 0;
		lastUpdatedTime = 0l;
		training = null;
		range = 0;
		inviteMsg = null;
	}

	/**
	 * Returns 0 when no config is present. If the server sends 0, the cache never fills and every
	 * call reads the session again.
	 */
	public static int getPageSize() {
		if (pageSize > 0) {
			return pageSize;
		} else {
			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					pageSize = cfgInfoResponse.result.cfgInfo.pageSize;
				}
			}

		}
		return pageSize;
	}

	/**
	 * Has no cache check and reads the session on every call; if config is missing, it returns
	 * whatever value was stored before.
	 */
	public static int getApplyQuitFlag() {// 0关闭 1打开
		LPApp app = LPApp.getInstance();
		if (app.session.get(Constant.CFG_INFO) != null) {
			cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
		}
		if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
			if (cfgInfoResponse.result.cfgInfo != null) {
				applyQuitFlag = cfgInfoResponse.result.cfgInfo.applyQuitFlag;
			}
		}

		return applyQuitFlag;
	}

	/**
	 * Same lazy pattern as getPageSize; only a positive value stops later session reads.
	 */
	public static int getCancelTaskOrderTime() {
		if (cancelTaskOrderTime > 0) {
			return cancelTaskOrderTime;
		} else {
			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					cancelTaskOrderTime = cfgInfoResponse.result.cfgInfo.cancelTaskOrderTime;
				}
			}

		}
		return cancelTaskOrderTime;
	}

	/**
	 * Same lazy pattern; a non-positive server value is stored but is read from the session again
	 * on the next call.
	 */
	public static int getDeliveryOrderTimeliness() {
		if (deliveryOrderTimeliness > 0) {
			return deliveryOrderTimeliness;
		} else {
			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					deliveryOrderTimeliness = cfgInfoResponse.result.cfgInfo.deliveryOrderTimeliness;
				}
			}

		}
		return deliveryOrderTimeliness;
	}

	/**
	 * Reads from result.updateInfo rather than cfgInfo; 0 is treated as not loaded.
	 */
	public static long getLastUpdatedTime() {
		
		if(lastUpdatedTime>0l){
			return lastUpdatedTime;
		}else{
			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.updateInfo != null) {
					lastUpdatedTime = cfgInfoResponse.result.updateInfo.lastUpdatedTime;
				}
			}
		}
		return lastUpdatedTime;
	}

	/**
	 * Turns each map in incomeStatusArrayValue into one Dict. For example, {"1":"paid"} becomes a
	 * Dict with id "1" and text "paid". The list is cached only when the server list is non-empty.
	 */
	public static List<Dict> getIncomeStatusMap() {
		if (Lists.isNoBlank(incomeStatusMap)) {
			return incomeStatusMap;
		} else {

			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}

			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.appLabel != null
						&& cfgInfoResponse.result.appLabel.incomeStatusArrayValue != null
						&& cfgInfoResponse.result.appLabel.incomeStatusArrayValue.size() > 0) {
					incomeStatusMap = new ArrayList<Dict>();
					for (Map<String, String> item : cfgInfoResponse.result.appLabel.incomeStatusArrayValue) {
						Dict dict = new Dict();
						// Each pass overwrites id and text, so a map with several entries leaves
						// the Dict holding the last key in keySet order.
						for (int i = 0; i < item.keySet().toArray().length; i++) {
							String _key = item.keySet().toArray()[i].toString();
							dict.setId(_key);
							dict.setText(item.get(_key));
						}
						incomeStatusMap.add(dict);
					}
					return incomeStatusMap;
				}
			}
		}
		return incomeStatusMap;
	}

	/**
	 * Plain holder for the account label texts filled by getAppTexts.
	 */
	public static class AppText {
		public String creditAmount;
		public String recharge;
		public String accountAmount;
		public String frozenAmount;
		public String cashDeposit;
	}

	/**
	 * Creates and caches an AppText even when config is missing, so an empty instance can stick.
	 * clearCfgInfoData does not reset it.
	 */
	public static AppText getAppTexts() {
		if (appText != null) {
			return appText;
		} else {
			appText = new AppText();

			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}

			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.appLabel != null
						&& Lists.isNoBlank(cfgInfoResponse.result.appLabel.textDescriptions)) {
					List<Map<String, String>> textDescriptions = cfgInfoResponse.result.appLabel.textDescriptions;
					// Reads by position with a fixed key per slot, so textDescriptions needs at
					// least five entries. With fewer, get throws IndexOutOfBoundsException.
					appText.creditAmount = textDescriptions.get(0).get("creditAmount");
					appText.recharge = textDescriptions.get(1).get("recharge");
					appText.accountAmount = textDescriptions.get(2).get("account_amount");
					appText.frozenAmount = textDescriptions.get(3).get("frozen_amount");
					appText.cashDeposit = textDescriptions.get(4).get("cash_deposit");
				}
			}

		}
		return appText;
	}

	/**
	 * Returns null until the session config carries cfgInfo.training; once found, the value is
	 * cached until clearCfgInfoData.
	 */
	public static CfgInfoResponse.Training getTraining() {
		if (training != null) {
			return training;
		} else {

			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null
						&& cfgInfoResponse.result.cfgInfo.training != null) {
					training = cfgInfoResponse.result.cfgInfo.training;
				}
			}

		}
		return training;
	}

	/** 配置信息在session中的key **/
	public static final String CFG_INFO = "cfgInfo";
	/**
	 * Cache for getTraining, declared here and reset by clearCfgInfoData.
	 */
	private static CfgInfoResponse.Training training;

	/**
	 * Same lazy pattern; only a positive range is kept across calls without re-reading the
	 * session.
	 */
	public static int getRange() {
		if (range > 0) {
			return range;
		} else {
			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					range = cfgInfoResponse.result.cfgInfo.range;
				}
			}
		}
		return range;
	}

	/**
	 * Stores only a non-blank message, so a blank server value leaves the field null and later
	 * calls try the session again.
	 */
	public static String getInviteMsg() {
		if(StringUtils.isNotBlank(inviteMsg)){
			return inviteMsg;
		}else{
			LPApp app = LPApp.getInstance();
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null && StringUtils.isNotBlank(cfgInfoResponse.result.cfgInfo.inviteMsg)) {
					inviteMsg = cfgInfoResponse.result.cfgInfo.inviteMsg;
				}
			}
		}
		return inviteMsg;
	}

	
	public static final String AVATAR_DIR = "/lp/avatar/";
	/** 登录注册页面 **/
	public static int REGISTER_LOGIN = 0;
	/** 我的学习 **/
	public static int REGISTER_MY_STUDY = 1;

	/** 我的活动开关 **/
	public static boolean isNeedMyActivity() {
		// Computed fresh on each call with no cache; true only when activity.flag equals 1, and
		// false when config or activity is absent.
		boolean flag = false;
		LPApp app = LPApp.getInstance();
		if (app.session.get(Constant.CFG_INFO) != null) {
			cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
		}
		if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
			if (cfgInfoResponse.result.activity != null && cfgInfoResponse.result.activity.flag == 1) {
				flag = true;

			}
		}
		return flag;
	}

	/** 防止多次创建 **/
	private static LPApp app;

	/**
	 * Examples: density 3.5 gives xxhdpi, 2.5 gives xhdpi, 1.5 gives hdpi, and the unset value 0
	 * gives xhdpi.
	 */
	public static String getScreenType() {
		if (density >= Constant.DENSITY_XX_HDPI) {
			return XX_HDPI;
		} else if (density == 0.0f || (density >= Constant.DENSITY_X_HDPI && density < Constant.DENSITY_XX_HDPI)) {
			return X_HDPI;
		} else {
			return HDPI;
		}
	}

	public static String getAutoInputSourceId() {
		if (StringUtils.isNotBlank(autoSourceSysIds)) {
			return autoSourceSysIds;
		} else {
			// Uses the shared static app field, which is filled from LPApp.getInstance on first
			// use and reused afterwards.
			if (app == null) {
				app = LPApp.getInstance();
			}
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					// Copies sourceSysIds even if it is blank; a blank value is returned as-is and
					// re-read on the next call.
					autoSourceSysIds = cfgInfoResponse.result.cfgInfo.sourceSysIds;
				}
			}
			return autoSourceSysIds;
		}
	}

	/**
	 * Mirror of getAutoInputSourceId, reading disAutoInputSourceSysIds; a blank result is never
	 * cached as final.
	 */
	public static String getNoAutoInputSourceId() {
		if (StringUtils.isNotBlank(disAutoInputSourceSysIds)) {
			return disAutoInputSourceSysIds;
		} else {
			if (app == null) {
				app = LPApp.getInstance();
			}
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					disAutoInputSourceSysIds = cfgInfoResponse.result.cfgInfo.disAutoInputSourceSysIds;
				}
			}
			return disAutoInputSourceSysIds;
		}
	}

	/**
	 * A server value of 0 is stored, and the final ternary returns 300 instead. For example, a
	 * server value of 0 returns 300, leaves the field at 0 and repeats the session read next time.
	 */
	public static int getSubmitDistance() {
		if (submitDistance > 0) {
			return submitDistance;
		} else {
			if (app == null) {
				app = LPApp.getInstance();
			}
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					submitDistance = cfgInfoResponse.result.cfgInfo.submitDistance;
				}
			}
			return submitDistance > 0 ? submitDistance : SUBMIT_DISTANCE;
		}
	}

	/**
	 * If both the cache and the server message are blank, SUBMIT_DISTANCE_MSG is returned without
	 * being stored.
	 */
	public static String getSubmitDistanceMsg() {
		if (StringUtils.isNotBlank(submitDistanceMsg)) {
			return submitDistanceMsg;
		} else {
			if (app == null) {
				app = LPApp.getInstance();
			}
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					submitDistanceMsg = cfgInfoResponse.result.cfgInfo.submitDistanceMsg;
				}
			}
			return StringUtils.isNotBlank(submitDistanceMsg) ? submitDistanceMsg : SUBMIT_DISTANCE_MSG;
		}
	}

	/**
	 * Once inviteSwitch is 1, later calls return true without checking the session.
	 * clearCfgInfoData does not reset the switch, so a server change back to 0 is not seen while
	 * the field stays 1.
	 */
	public static boolean isOpenInvite(){
		boolean flag = false;
		if(inviteSwitch ==1){
			flag  = true;
		}else{
			if (app == null) {
				app = LPApp.getInstance();
			}
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					inviteSwitch =  cfgInfoResponse.result.cfgInfo.inviteSwitch;
					
				}
			}
			if(inviteSwitch ==1){
				flag  = true;
			}else{
				flag  = false;
			}
		}
		return flag;
	}
	
	
	/**
	 * Same pattern as isOpenInvite for searchDeliveryFeeSwich: only 1 means show, and a cached 1
	 * skips the session read.
	 */
	public static boolean isShowBonus() {
		boolean flag = false;
		if(searchDeliveryFeeSwich ==1){
			flag  = true;
		}else{
			if (app == null) {
				app = LPApp.getInstance();
			}
			if (app.session.get(Constant.CFG_INFO) != null) {
				cfgInfoResponse = (CfgInfoResponse) app.session.get(Constant.CFG_INFO);
			}
			if (cfgInfoResponse != null && cfgInfoResponse.result != null) {
				if (cfgInfoResponse.result.cfgInfo != null) {
					searchDeliveryFeeSwich =  cfgInfoResponse.result.cfgInfo.searchDeliveryFeeSwich;
					
				}
			}
			if(searchDeliveryFeeSwich ==1){
				flag  = true;
			}else{
				flag  = false;
			}
			
		}
		return flag;
	}
	
	
	
}
