/*
 * Builds and posts a notification for a parsed push message and chooses the tap target from a link
 * or a stored callback activity. notify first checks the stored notification setting, optionally
 * shows the title and content as toasts, then assembles the notification with icon, sound and
 * vibration taken from stored settings and posts it. The NotificationManager is fetched on first
 * use and kept. One seeded Random supplies both the PendingIntent request code and the
 * notification id.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.weltetia.cloud.jdpush.entity.JMPPushMsg;
import com.weltetia.cloud.jdpush.util.SPUtil;

import java.util.Random;

public class Notifier {

	/**
	 * Shared by all instances and seeded once, when the class loads.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private NotificationManager notificationManager;
	private Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void notify(String notificationId, String apiKey, String notificationFrom,JMPPushMsg msg,String uri) {
		if (isNotificationEnabled()) {
			// A null message logs and returns without posting anything, even though notifications
			// are enabled.
			if(msg == null){
				Log.i("test", "Notificaitons disabled.");
				return ;
			}
			if(isNotificationToastEnabled()){
				Toast.makeText(context, msg.getTitle(), Toast.LENGTH_LONG).show();
				Toast.makeText(context,msg.getContent(), Toast.LENGTH_LONG).show();
			}
			Notification notification = new Notification();
			notification.icon = getNotificationIcon();
			// Lights are always on; sound and vibration are added only when their stored settings
			// allow.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled())
				notification.defaults |= Notification.DEFAULT_SOUND;
			if (isNotificationVibrateEnabled())
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.tickerText = msg.getTitle();
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledOnMS = 1;
			notification.ledOffMS = 0;
			notification.ledARGB = 0xff00ff00;

			Intent intent = new Intent();
			// Only a non-empty uri starting with http:, https:, tel: or geo: opens as ACTION_VIEW.
			// Anything else, such as "market:x", falls back to the stored callback activity, whose
			// package and class names default to empty strings.
			if (uri != null && uri.length() > 0 && isUri(uri)) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
			} else {
				String packageName  = getCallbackActivityPackageName();
				String className = getCallbackActivityClassName();
				intent = new Intent().setClassName(packageName,className);
				
			}
			// These extras and flags are set after the branch, so they apply to whichever intent
			// was chosen.
			intent.putExtra("NOTIFICATION_MESSAGE", msg.getContent());
			// The raw uri is passed on even when it failed the isUri test.
			intent.putExtra("NOTIFICATION_URI", uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Each addFlags call keeps the flags already set, so all of these flags
			// remain set.
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent that shares
			// the random request code.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, msg.getTitle(), msg.getContent(), pendingIntent);
			if (notificationManager == null) {
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			// A second random draw is used here, so the notification id is generally not the same
			// as the request code.
			notificationManager.notify(random.nextInt(), notification);
		} else {
			Log.i("test", "Notificaitons disabled.");
		}
	}

	
	
	private int getNotificationIcon() {
		// -1 means no icon is stored, in which case the app icon is used.
		int icon = SPUtil.getInt(context, "NOTIFICATION_ICON", -1);
		if (icon == -1) {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			icon = applicationInfo.icon;
		}
		return icon;
	}
	private String getCallbackActivityPackageName() {
		return SPUtil.getString(context, "CALLBACK_ACTIVITY_PACKAGE_NAME", "");
	}
	private String getCallbackActivityClassName() {
		return SPUtil.getString(context, "CALLBACK_ACTIVITY_CLASS_NAME", "");
	}
	private boolean isUri(String uri) {
		// The prefix test is case-sensitive, so "HTTP:" does not count as a link.
		return uri.startsWith("http:")||uri.startsWith("https:")||uri.startsWith("tel:")||uri.startsWith("geo:");
	}
	
	private boolean isNotificationEnabled() {
		return SPUtil.getBoolean(context, "SETTINGS_NOTIFICATION_ENABLED", true);
	}

	private boolean isNotificationSoundEnabled() {
		return SPUtil.getBoolean(context, "SETTINGS_SOUND_ENABLED", true);
	}

	private boolean isNotificationVibrateEnabled() {
		return SPUtil.getBoolean(context, "SETTINGS_VIBRATE_ENABLED", true);
	}

	private boolean isNotificationToastEnabled() {
		// Toasts are shown unless this setting has been stored as false.
		return SPUtil.getBoolean(context, "SETTINGS_TOAST_ENABLED", true);
	}
}
