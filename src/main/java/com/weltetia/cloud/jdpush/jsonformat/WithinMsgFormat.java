/*
 * Formats the messages passed between components on the device, each a JSON object with a numeric
 * "action": app sync, socket connected, send success or failure, another app's login, and
 * heartbeats. Each method builds a new object and returns its text, yielding null if anything
 * throws. getLoginByOtherAppJson is the one method that calls into JmpMsgProtocol, so it takes on
 * that class's side effects.
 */
package com.weltetia.cloud.jdpush.jsonformat;

import android.content.Context;
import android.widget.Toast;

import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SPUtil;

import org.json.JSONObject;

/**
 * 格式化内部消息
 */
public class WithinMsgFormat {

	/**
	 * The app is serialized by PushApp.toJson and nested as a string under "data", so a receiver
	 * has to parse it a second time.
	 */
	public String getSnycAppJson(PushApp pushapp) {

		String retString = null;
		JSONObject retJsonObject;
		try {
			String app = PushApp.toJson(pushapp);
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 2);
			retJsonObject.put("data", app);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;

	}

	public String getSocketConnectSuccessJson(Context context) {
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action",
					3);
			retJsonObject.put("data", "");
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;

	}

	public String getMsgSendSuccessJson(String msgId){
		String retString = null;
		JSONObject retJsonObject;
		try {
			
			retJsonObject = new JSONObject();
			retJsonObject.put("action",
					4);
			retJsonObject.put("data", msgId);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;

	}
	
	/**
	 * Starts from the message that failed, so all its fields are kept; "o" is overwritten with
	 * ERR, and action 1 and an error text are added. If sendMsg is not valid JSON the constructor
	 * throws and the result is null.
	 */
	public String getMsgSendFailedJson (String sendMsg){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject(sendMsg);
			retJsonObject.put("o","ERR");
			retJsonObject.put("action",
					1);
			retJsonObject.put("err","Message send Failed,maybe the network connection is broken!");
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
	}
	
	public String getNotifyOtherLogin(Context context){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action",6);
			String registId = SPUtil.getString(context, "jd_push_registId", "");
			retJsonObject.put("registId", registId);
			retJsonObject.put("servic_packagename", CommonUtil.getPackageName(context));
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
	}
	
	public String getLoginByOtherAppJson(Context context,String registId){
		String retString = null;
		try {
			// Building the inner login or register command queues a request id in RequestQueue,
			// and on the login path records it in LoginFeedback, even if this wrapper is never
			// sent.
			String loginjson = JmpMsgProtocol.getLoginOrRegistJson(context,registId);
			
			JSONObject retJsonObject = new JSONObject();
			retJsonObject.put("action",7);
			retJsonObject.put("data", loginjson);
			
			PushApp pushApp = new PushApp();
			
			// A missing or unreadable JD_PUSH_APPID only shows a toast; the message is still
			// built, with no app key set on the PushApp placed in "extra".
			try {
				Object appid = CommonUtil.getMetaData(context,
						"JD_PUSH_APPID");
				pushApp.setAppkey(appid.toString());
			} catch (Exception e) {
				Toast.makeText(context, "没有配置京东云推送的AppID", Toast.LENGTH_SHORT).show();
			}
			pushApp.setPackageName(CommonUtil.getPackageName(context));
			String extraString = PushApp.toJson(pushApp);
			retJsonObject.put("extra", extraString);
			
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
		
		
	}
	
	public String getHeartbeatJson(){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action",
					8);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
	}
	
	public String getRestartServiceHeartbeatJson(){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action",
					9);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
	}
	
	
}
