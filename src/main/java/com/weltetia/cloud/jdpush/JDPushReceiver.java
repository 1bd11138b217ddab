/*
 * Receives two kinds of broadcasts: internal SDK messages on the sendtosdkreceiver action and
 * connectivity changes. For SDK messages it parses the EXTRA_DATA JSON and dispatches on its
 * "action" number. Action 1 goes to JMPMsgParse, 3 to a login sync, 6 and 7 to another app taking
 * over the push service, 8 to a heartbeat, and 9 or 10 to restarting the connect service. A
 * connectivity change starts the service when a network is connected and turns the heartbeat off
 * otherwise. The servic_packagename preference records which package runs the push service:
 * connectSuccess sets it to this app, and action 6 replaces it with the announcing app.
 */
package com.weltetia.cloud.jdpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltetia.cloud.jdpush.connect.ConnectUtil;
import com.weltetia.cloud.jdpush.datahandle.HeartbeatManager;
import com.weltetia.cloud.jdpush.datahandle.JMPMsgParse;
import com.weltetia.cloud.jdpush.db.PushAppDbUtil;
import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.jsonformat.WithinMsgFormat;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.RegisterIdManger;
import com.weltetia.cloud.jdpush.util.SPUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JDPushReceiver extends BroadcastReceiver {

	private static final String TAG = JDPushReceiver.class.getSimpleName();
	private final String NETWORK_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		String action = intent.getAction();

		Log.d(TAG, "onReceive action == " + action);

		if ("com.weltetia.cloud.push.msg.sendtosdkreceiver.action".equals(action)) {
			try {
				String msg = intent.getStringExtra(JDPushConstants.EXTRA_DATA);
				// Null or empty payloads are only logged. A JSON payload without an action field
				// leaves type 0, which no case handles.
				if(msg!=null&&!msg.equals("")){
					JSONObject tempJson = new JSONObject(msg);
					int type = 0;
					if (tempJson.has(JDPushConstants.SDKMsg.EXTRA_KEY_ACTION)) {
						type = tempJson.getInt(JDPushConstants.SDKMsg.EXTRA_KEY_ACTION);
					}
	
					switch(type){
					case 1:
						Log.i(TAG, "onReceive type == ACTION_TYPE_JMP_MSG");
						JMPMsgParse jmp = new JMPMsgParse();
						if(jmp!=null){
							jmp.parseJson(context, msg);
						}else{
							android.util.Log.v("1","NULLPointer");
						}
						break;
					case 3:
						Log.i(TAG, "onReceive type == ACTION_TYPE_SOCKET_CONNECT_SUCCESS");
						connectSuccess(context);
						break;
					case 7:
						Log.i(TAG, "onReceive type == ACTION_TYPE_RECEIVE_OTHER_LOGIN");
						receiverOtherLogin(context,tempJson);
						break;
					case 6:
						Log.i(TAG, "onReceive type == ACTION_TYPE_NOTIFY_OTHER_LOGIN");
						receiverOtherNotify(context,tempJson);
						break;
					case 8:
						Log.i(TAG, "onReceive type == ACTION_TYPE_SEND_HEARTBEAT");
						HeartbeatManager.sendHeartbeat(context);
						break;
					case 9:
						Log.i(TAG, "onReceive type == ACTION_TYPE_KEEP_SERVICE_ALIVE");
						keepServiceAlive(context);
						break;
					case 10:
						Log.i(TAG, "onReceive type == ACTION_TYPE_KEEP_SERVICE_ALIVE");
						keepServiceAlive(context);
						break;
					}
				}else{
					android.util.Log.v("JDPush","msg is null or empty");
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {

			} catch (Exception e) {
			}

		} else if (NETWORK_ACTION.equals(action)) {
			networkChanged(context);
		}
	}

	private void receiverOtherLogin(Context context,JSONObject tempJson) throws JSONException{
		if (context == null
				|| tempJson == null) {
			return;
		}
		// Requires an "extra" field holding the other app's info as JSON. It is parsed into a
		// PushApp and stored through updateItem before any login data is forwarded.
		if (tempJson != null
				&& tempJson.has(JDPushConstants.SDKMsg.EXTRA_KEY_EXTRA)) {
			
			String cInfoJson= tempJson.getString(JDPushConstants.SDKMsg.EXTRA_KEY_EXTRA);
			PushApp cApppInfo = PushApp.parseJson(cInfoJson);
			new PushAppDbUtil(context).updateItem(cApppInfo);
			Log.d(TAG, "receiverOtherLogin save app info success!");
			
			if(tempJson.has(JDPushConstants.SDKMsg.EXTRA_KEY_DATA)){
				String loginJMPMsg = tempJson.getString(JDPushConstants.SDKMsg.EXTRA_KEY_DATA);			
				//send userlogin info to  server
				SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", loginJMPMsg,CommonUtil.getPushServicePackageName(context));
				Log.d(TAG, "receiverOtherLogin send other login info success!");
			}
		}
		
	}
	
	private void receiverOtherNotify(Context context,JSONObject tempJson) throws JSONException{
		if (tempJson == null
				|| context == null) {
			return;
		}

		if(tempJson.has("servic_packagename")){
			String newServicePackageName = tempJson.getString("servic_packagename");
			// A notice naming this app's own package is ignored, so an app does not act on its own
			// announcement.
			if(CommonUtil.getPackageName(context).equals(newServicePackageName)){
				Log.d(TAG, "send the ACTION_TYPE_NOTIFY_OTHER_LOGIN is me,return!");
				return;
			}
			// The new package is stored first and read back below, so the reply is addressed to
			// the app that announced itself.
			SPUtil.putString(context, "servic_packagename", newServicePackageName);
			if (tempJson.has(JDPushConstants.SDKMsg.JD_CLOUD_REGISTER_ID)) {
				String registerId = tempJson.getString(JDPushConstants.SDKMsg.JD_CLOUD_REGISTER_ID);
				// The reply is built from the received registration id, and the same id is then
				// saved locally.
				String msg = new WithinMsgFormat().getLoginByOtherAppJson(context, registerId);
				RegisterIdManger.SaveRegisterId(context, registerId);
				String servicePackageName = SPUtil.getString(context, "servic_packagename","");
				SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtosdkreceiver.action", msg,servicePackageName);	
			}
			
		}
	}
	
	private void connectSuccess(Context context) {
		//登陆app同步
		SPUtil.putString(context, "servic_packagename", CommonUtil.getPackageName(context));
		String msg = JmpMsgProtocol.getLoginOrRegistJson(context);
		SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", msg,CommonUtil.getPackageName(context));
	}

	private void networkChanged(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which takes the
		// heartbeat-off branch.
		if (netInfo != null && netInfo.isConnected()) {
			ConnectUtil.startService(context);
		} else {
			HeartbeatManager.openOrCloseHeartBeat(context, false);
		}
	}
	
	private void keepServiceAlive(Context context){
	    // startService is called only when the service is not already running, so repeated action
	    // 9 or 10 messages leave a live service alone.
	    if(!CommonUtil.isServiceRunning(context,JDPushConnectService_Cloud.class)){
	        Log.i(TAG, "keepServiceAlive() Push service is not running ...");
	        ConnectUtil.startService(context);
	    }
	}
}
