/*
 * Runs the push connection as an Android service. On creation it sets itself as the logging
 * context, installs the crash handler, promotes itself to the foreground, registers the
 * send-message receiver and then asks the shared PushSocket to connect. On destruction it logs the
 * event and unregisters the same receiver, so registration and unregistration pair across the
 * service's lifetime. Binding is not offered, since onBind returns null.
 */
package com.weltetia.cloud.jdpush;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.weltetia.cloud.jdpush.connect.PushSocket;
import com.weltetia.cloud.jdpush.connect.SendMsgReceiver_Cloud;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.JdPushCrashHandler;
import com.weltetia.cloud.jdpush.util.JdPushLog;

public class JDPushConnectService_Cloud extends Service {
	static final String TAG = JDPushConnectService_Cloud.class.getSimpleName();
	
	public static boolean isNeedLive = false;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JdPushLog.context = this;
		JdPushCrashHandler.getInstance().init(this);
		if(BuildConfig.DEBUG){
			Log.d(TAG, "start service and begin push connect");
		}

		setForeground();
		// The receiver is registered before the socket connect call is made.
		SendMsgReceiver_Cloud.getReceiver().registBroadcastReceiver(this);
		// connect to the server
		PushSocket.getInstance().connect(this);
	}
	
	@Override
	public void onDestroy(){
		JdPushLog.PrintLog("1", "ConnectServiceDestroy");
		SendMsgReceiver_Cloud.getReceiver().unregisterReceiver(this);
		super.onDestroy();
	}
	
	/**
	 * 将service设置成前台service来保持后台存活及连接不被kill
	 */
	private void setForeground() {
		Notification note = new Notification(0, null,
				System.currentTimeMillis());
		note.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		// Foreground id 1 is used with a notification that has icon 0 and no ticker text.
		startForeground(1, note);
	}

}
