/*
 * Gives the host app static entry points to start the push service and to read or change push
 * settings. Each method checks its arguments for null before doing any work. Otherwise it hands
 * off to the datahandle managers or reads and writes SharedPreferences keys through SPUtil. The
 * display, sound and vibrate switches are stored under fixed keys and read back with a default of
 * true. getDataInfo gathers the app id, registration id and push switch into one JSON string.
 */
package com.weltetia.cloud.jdpush;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltetia.cloud.jdpush.connect.ConnectUtil;
import com.weltetia.cloud.jdpush.datahandle.AppPushEnableManager;
import com.weltetia.cloud.jdpush.datahandle.InitPushSdk;
import com.weltetia.cloud.jdpush.datahandle.TagManager;
import com.weltetia.cloud.jdpush.datahandle.UserPushEnableManager;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JDPushInterface {

	/** notification_action change */
	public static final String EXTRA_PUSH_NOTIFICATION_ACTION = "com.weltetia.cloud.push.msg.notification";

	private static final String TAG = JDPushInterface.class.getSimpleName();

	/**
	 * 启动推送服务
	 * 
	 * @param context
	 */
	public static void startPush(Context context) {
		// The whole start sequence runs only while BuildConfig.DEBUG is true, which is a
		// compile-time constant set to true here. InitPushSdk.init runs before ConnectUtil.isUser
		// is set and the service is started.
		if (BuildConfig.DEBUG) {
			if (context == null) {
				Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			InitPushSdk.init(context);
			ConnectUtil.isUser = true;
			ConnectUtil.startService(context);
		}
	}

	/**
	 * 设置推送开关状态
	 * 
	 * @param isEnabled
	 */
	public static void setPushEnabled(Context context, boolean isEnabled) {

		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		AppPushEnableManager.setPushEnabled(context, isEnabled);
	}

	/**
	 * Returns false when context is null; otherwise it returns the value held by
	 * AppPushEnableManager.
	 */
	public static boolean getPushEnabled(Context context) {
		boolean result = false;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		result = AppPushEnableManager.getPushEnabled(context);
		return result;
	}

	public static void addTag(Context context, String tag) {

		if (tag == null || context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		TagManager.addTag(context, tag);

	}

	public static void removeTag(Context context, String tag) {

		if (tag == null || context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		TagManager.removeTag(context, tag);

	}

	/**
	 * 获取信息字符串，包含 是否绑定，宿主app的pushenable状态
	 * 
	 * @param context
	 * @return
	 */
	public static String getDataInfo(Context context) {
		String result = null;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		String appkey = CommonUtil.getAppID(context);

		JSONObject info = new JSONObject();
		try {
			info.put("appid", appkey);
			// regId
			String rIdTemp = SPUtil.getString(context,
					"jd_push_registId", "");
			// The stored id defaults to "", so a missing key gives registed=false and rid="".
			boolean isRegister = (TextUtils.isEmpty(rIdTemp)) ? false : true;
			info.put("registed", isRegister);
			info.put("rid", rIdTemp);
			// pushEnable
			boolean pushEnable = getPushEnabled(context);
			info.put("pushenabled", pushEnable);
		} catch (JSONException e) {
			if (BuildConfig.DEBUG) {
				Log.d(TAG, e.getMessage());
			}

		}
		result = info.toString();
		return result;
	}

	/**
	 * 设置通知消息的展现开关
	 * 
	 * @param context
	 * @param isEnabled
	 *            展现开关 true--拦截京东通知，根据app配置进行展现 false--展现京东通知
	 * @return true--设置成功 false--设置失败
	 */
	public static boolean setNotificationEnabled(Context context, boolean isEnabled) {
		boolean result = false;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		// isNotificationEnabled reads this key back. Once the context is non-null, this setter
		// returns true without checking the write.
		SPUtil.putBoolean(context, "SETTINGS_NOTIFICATION_ENABLED",
				isEnabled);
		result = true;
		return result;
	}

	/**
	 * 设置通知消息的声音开关
	 * 
	 * @param context
	 * @param isEnabled
	 *            声音开关 true--接收到京东通知消息后，有声音 false--接收京东通知消息时无声
	 * @return true--设置成功 false--设置失败
	 */
	public static boolean setNotificationSoundEnabled(Context context,
			boolean isEnabled) {
		boolean result = false;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		SPUtil.putBoolean(context, "SETTINGS_SOUND_ENABLED", isEnabled);
		result = true;
		return result;
	}

	/**
	 * 设置通知消息的震动开关
	 * 
	 * @param isEnabled
	 *            震动开关 true--有震动 false--无震动
	 * @return true--设置成功 false--设置失败
	 */
	public static boolean setNotificationVibrateEnabled(Context context,
			boolean isEnabled) {
		boolean result = false;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		SPUtil.putBoolean(context, "SETTINGS_VIBRATE_ENABLED",
				isEnabled);
		result = true;
		return result;
	}

	/**
	 * 获取通知消息的展现开关
	 * 
	 * @return true--拦截京东通知，根据app配置进行展现 false--展现京东通知
	 */
	public static boolean isNotificationEnabled(Context context) {
		boolean result = false;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		// Defaults to true when the key was never written, so display, sound and vibrate all start
		// enabled.
		result = SPUtil.getBoolean(context,
				"SETTINGS_NOTIFICATION_ENABLED", true);
		return result;
	}

	/**
	 * 获取通知消息的声音开关
	 * 
	 * @return true--接收到京东通知消息后，有声音 false--接收京东通知消息时无声
	 */
	public static boolean isNotificationSoundEnabled(Context context) {
		boolean result = false;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		result = SPUtil.getBoolean(context,
				"SETTINGS_SOUND_ENABLED", true);
		return result;
	}

	/**
	 * 获取通知消息的震动开关
	 * 
	 * @return true--有震动 false--无震动
	 */
	public static boolean isNotificationVibrateEnabled(Context context) {
		boolean result = false;
		if (context == null) {
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		result = SPUtil.getBoolean(context,
				"SETTINGS_VIBRATE_ENABLED", true);
		return result;
	}
	
	/**
	 * Unlike the other setters, both the context and the user id must be non-null. The per-user
	 * switch is kept by UserPushEnableManager.
	 */
	public static void setPushByUserEnabled(Context context, String userID, boolean isEnabled){
		if(context == null || userID == null){
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		UserPushEnableManager.setUserPushEnabled(context, userID, isEnabled);
	}

}
