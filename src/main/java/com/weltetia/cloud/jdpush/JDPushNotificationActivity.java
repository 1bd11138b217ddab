/*
 * Handles a tapped push notification and shows no UI. It cancels the notification using the id
 * carried in the intent, forwards the payload to the host app and then finishes at once. Only
 * payloads whose JSON action is 10 (ACTION_TYPE_PUSH_NOTIFICATION) are rebroadcast on
 * ACTION_RECEIVER_MSG to this app's own package. Any other action, an empty payload or a parse
 * failure does nothing further.
 */
package com.weltetia.cloud.jdpush;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import org.json.JSONObject;

public class JDPushNotificationActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		finish();
	}
	
	private void getData(){
		Intent intent = getIntent();
		// A missing nid extra yields 0, and notification id 0 is then cancelled.
		int id = intent.getIntExtra(JDPushConstants.notification.nid, 0);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		manager.cancel(id);//关闭之前的通知
		messageManager(intent);
	}
	
	private void messageManager(Intent intent){
		String json = intent.getStringExtra(JDPushConstants.EXTRA_DATA);
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				// A payload without an action key leaves type 0, which matches no case.
				int type = 0;
				if(jsonObj.has(JDPushConstants.SDKMsg.EXTRA_KEY_ACTION)){
					type = jsonObj.getInt(JDPushConstants.SDKMsg.EXTRA_KEY_ACTION);
				}
				switch(type){
				case JDPushConstants.ActionType.ACTION_TYPE_PUSH_NOTIFICATION:
					SendBroadcastUtil.sendBroadcastMsg(this, JDPushConstants.ACTION_RECEIVER_MSG, json,CommonUtil.getPackageName(this));
					break;
				}
			} catch (Exception e) {
			}
		}
	}
}
