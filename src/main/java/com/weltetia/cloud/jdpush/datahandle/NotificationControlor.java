/*
 * Posts one status-bar notification; tapping it opens JDPushNotificationActivity with the caller's
 * bundle. Callers set the ring, vibrate and clearable options through the setters before calling
 * showNotification. Each option defaults to true and is combined with the user settings read
 * through SPUtil, and the stored notification setting can suppress the notification entirely.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weltetia.cloud.jdpush.JDPushNotificationActivity;
import com.weltetia.cloud.jdpush.util.SPUtil;

import java.util.Random;

/**
 * 
 * 消息通知控制类
 * 
 */
public class NotificationControlor {
	
	final String TAG = NotificationControlor.class.getSimpleName();

	/** 是否响铃 */
	private boolean isNoticering = true;
	/** 是否震动 */
	private boolean isNoticevibrate = true;
	/** 是否可以被清除 */
	private boolean isNoticeclean = true;

	/**
	 * 消息通知
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param bundle
	 */
	public void showNotification(Context context, String title,
			String content, Bundle bundle) {
		Log.i(TAG, "content===" + content);
		if (isNotificationEnabled(context)) {
			// The same random value serves as the notification id and the PendingIntent request
			// code, so successive messages normally get separate notifications and intents.
			int nid = new Random().nextInt(); // 生成随机的ID，每条消息的id是不一样的
			Intent notificationIntent = new Intent(context, JDPushNotificationActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The id is put into the bundle so the opened activity receives the id of the
			// notification that launched it.
			bundle.putInt("nid", nid);
			notificationIntent.putExtras(bundle); // 在Intent之间传递数据

			// FLAG_CANCEL_CURRENT discards any existing PendingIntent with the same request code,
			// so the activity sees this bundle's extras.
			PendingIntent viewPendingIntent = PendingIntent.getActivity(
					context, nid, notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification n = new Notification();
			n.icon = context.getApplicationInfo().icon;
			n.tickerText = title; // 通知状态栏显示内容
			n.when = System.currentTimeMillis();
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			// Sound and vibration each need both the per-message option and the stored setting;
			// for example, noticering set to true with SETTINGS_SOUND_ENABLED false gives a silent
			// notification.
			if (isNoticevibrate && isNotificationVibrateEnabled(context)) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (isNoticering && isNotificationSoundEnabled(context)) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
			// A clearable notification also dismisses itself when tapped; otherwise FLAG_NO_CLEAR
			// keeps it through clear-all.
			if (isNoticeclean) {
				n.flags |= Notification.FLAG_AUTO_CANCEL;
			} else {
				n.flags |= Notification.FLAG_NO_CLEAR;
			}
			n.setLatestEventInfo(context, title, content, viewPendingIntent);
			NotificationManager nManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(nid, n);
		}
	}

	public boolean isNoticering() {
		return isNoticering;
	}

	public void setNoticering(boolean isNoticering) {
		this.isNoticering = isNoticering;
	}

	public boolean isNoticevibrate() {
		return isNoticevibrate;
	}

	public void setNoticevibrate(boolean isNoticevibrate) {
		this.isNoticevibrate = isNoticevibrate;
	}

	public boolean isNoticeclean() {
		return isNoticeclean;
	}

	public void setNoticeclean(boolean isNoticeclean) {
		this.isNoticeclean = isNoticeclean;
	}
	
	private boolean isNotificationEnabled(Context context) {
		// All three stored settings default to true when they have never been saved.
		return SPUtil.getBoolean(context, "SETTINGS_NOTIFICATION_ENABLED", true);
	}

	private boolean isNotificationSoundEnabled(Context context) {
		return SPUtil.getBoolean(context, "SETTINGS_SOUND_ENABLED", true);
	}

	private boolean isNotificationVibrateEnabled(Context context) {
		return SPUtil.getBoolean(context, "SETTINGS_VIBRATE_ENABLED", true);
	}
}
