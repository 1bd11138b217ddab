/*
 * Delivers push payloads to app packages as broadcasts. sendSocketReceiveMsg finds the target
 * package from the message's "aid" field through the app database and checks that the app is
 * installed. sendBroadcastMsg sends a given action and message, limited to one package only when a
 * package is given.
 */
package com.weltetia.cloud.jdpush.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.db.PushAppDbUtil;
import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBroadcastUtil {
	static final String TAG = SendBroadcastUtil.class.getSimpleName();
	
	public static void sendSocketReceiveMsg(Context context, String msg) {

		try {
			JSONObject jsonObject = new JSONObject(msg);
			String appId = jsonObject.getString("aid");
			PushAppDbUtil pushAppDb = new PushAppDbUtil(context);
			// An unknown app id ends the call silently, while a missing "aid" or malformed JSON
			// reaches the JSONException handler.
			PushApp pushApp = pushAppDb.findAppByAppid(appId);
			if (pushApp != null) {
				String pkg = pushApp.getPackageName();
				if (CommonUtil.hasApp(context, pkg)) {
					Intent intent = new Intent(
							"com.weltetia.cloud.push.msg.sendtosdkreceiver.action");
					// The forwarded JSON carries "action": 1 inside the intent extra.
					jsonObject.put("action", 1);
					String newMsg = jsonObject.toString();
					intent.putExtra("extra_msg_of_intent", newMsg);
					if (Build.VERSION.SDK_INT >= 12) {
						// 当app处于"未启动"的状态时，也能接收到推送消息
						intent.setFlags(0x00000020);
					}
					// setPackage makes the broadcast explicit, so only the looked-up package
					// receives it.
					intent.setPackage(pkg);
					Log.d(TAG,"sendSocketReceiveMsg() sendMsgBroadcast: msg = " + newMsg + "\n action："
							+ "com.weltetia.cloud.push.msg.sendtosdkreceiver.action");
					context.sendBroadcast(intent);
				} else {
					Log.d(TAG ,"send msg to receiver, 应用不存");
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Receive msg json exception :" + e.getMessage());
		}

	}

	public static synchronized void sendBroadcastMsg(Context context, String intentAction, String msg, String pkg) {

		Intent intent = new Intent(intentAction);
		intent.putExtra("extra_msg_of_intent", msg);

		if (Build.VERSION.SDK_INT >= 12) {
			// 当app处于"未启动"的状态时，也能接收到推送消息
			intent.setFlags(0x00000020);
		}
		// With a null or empty pkg, every receiver registered for the action gets the broadcast.
		if (!TextUtils.isEmpty(pkg)) {
			intent.setPackage(pkg);
		}
		context.sendBroadcast(intent);
	}

}
