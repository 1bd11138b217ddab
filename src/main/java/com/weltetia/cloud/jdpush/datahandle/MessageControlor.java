/*
 * Decides what happens to one raw push message. messageManager parses it; if it carries a pid that
 * differs from the stored pid, it asks the push service to stop pushing for that pid and drops the
 * message. Otherwise CheckMessage requires a matching app id and push not switched off, and the
 * database duplicate check then chooses between dispatching and only acknowledging. dispatchMsg
 * routes the "ct" payload by noticetype either to the app as a broadcast or to a notification,
 * then sends a receipt with the message's mid to the push service. The static getters each parse a
 * payload string on their own and return a fallback on JSON errors.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.db.MsgDBUtil;
import com.weltetia.cloud.jdpush.entity.JMPPushMsg;
import com.weltetia.cloud.jdpush.jsonformat.AppMsgFormat;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SPUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理类
 */
public class MessageControlor {
	
	private final String TAG = MessageControlor.class.getSimpleName();
	private MsgDBUtil mDbUtil = null;
	/**
	 * Set by messageManager and read by checkAppID, so CheckMessage only gives a meaningful answer
	 * after messageManager has parsed a message on this instance.
	 */
	private JMPPushMsg pushMsg = null;
	
	public void messageManager(Context context,String msg) throws Exception{
		    //解析Push消息
		    pushMsg = JMPPushMsg.parseJson(msg);
		    // Missing ct or mid makes getString throw a JSONException, which propagates to the
		    // caller with no receipt sent.
		    JSONObject parser = new JSONObject(msg);
		    String message = parser.getString("ct");
			String msgID = parser.getString("mid");
			//如果pid存在，并且本地pid值不相等发送关闭此pid推送的消息服务器
			if (parser.has("pid")) {
				String pid = parser.getString("pid");
				String myPid = SPUtil.getString(context, "pid","");
				// The stored pid defaults to empty, so before any pid is saved a message with pid
				// "a" counts as a mismatch: a stop request is broadcast and the message is dropped
				// without a receipt. Messages with no pid skip this check entirely.
				if(!pid.equals(myPid)){
					String sendMsg = JmpMsgProtocol.getStopPidPushJson(context, pid);
					String packageName = CommonUtil.getPushServicePackageName(context);
					SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg,
							packageName);
					return;
				}
			}
		    //判断是否满足消息处理条件
		    if(CheckMessage(context)){
		        mDbUtil = new MsgDBUtil(context);
		        // A duplicate is still acknowledged with a receipt but is not dispatched again.
		        if(!mDbUtil.checkRepeated(pushMsg)){
		        	//消息分发
		        	dispatchMsg(context,message,msgID);
		        }else{
		        	//重复消息，不作处理返回确认消息
		        	Log.d(TAG, "Repeated!and send back msg");
					sendReceipt(context,msgID);
		        }
		    }
	}
	  
	/**
	 * 判断是否满足消息处理条件，
	 * @return cond
	 */
    public boolean CheckMessage(Context context){
        boolean cond = false;
        // Checks run in order; the first failing one is logged and the result stays false.
        if( !checkAppID(context) ) {
			Log.i(TAG, "AppID err, return!!");
		}else if(isStopPush(context)){
			Log.i(TAG,"stop Push,return!");
		}else{
			cond = true;
		}
        return cond;
    }
    
    private boolean checkAppID(Context context) {
		String appid = pushMsg.getAppId();
		if (appid == null) {
			return false;
		}
		String metaId = CommonUtil.getAppID(context);
		Log.d(TAG, "checkAppID: appid = " + appid + "and My appID = " + metaId);
		return appid.equals(metaId);
	}
    
    private boolean isStopPush(Context context){
    	// Push counts as stopped only when the stored value is exactly "N"; an unset value
    	// defaults to "Y".
    	String enable = SPUtil.getString(context,"jd_cloud_push_enable","Y");
    	return "N".equals(enable);
    }
    
	private void dispatchMsg(Context context, String contentMsg,String msgID) {
		try {
			JSONObject json = new JSONObject(contentMsg);
			// An absent noticetype means 0, so the payload goes to the app; values other than 0
			// and 1 show nothing but are still acknowledged.
			int noticetype = 0;
			if(json.has("noticetype")){
				noticetype = json.getInt("noticetype");
			}
            switch (noticetype) {
				case 0:
					//消息在客户端不展示，发送给APP。
					sendToApp(context,contentMsg);
					break;
				case 1:
					//客户端消息通知展示
					sendToNotification(context,json);
					break;
				default:
					break;
				}
            //发送确认消息
 			sendReceipt(context,msgID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * send msg To APP
	 * 
	 * @param context
	 * @param message
	 */
	private void sendToApp(Context context,String message) {
		String sendMsg = new AppMsgFormat().getPushMessageJson(context, message);
		SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.app.msg.receiver.action", sendMsg,
				CommonUtil.getPackageName(context));

		Log.d(TAG, "send to app,msg==" + sendMsg);
	}
	
	/**
	 * 将消息发送到notification
	 */
	private void sendToNotification(Context context, JSONObject msgJson){
		try {
			// customstyle is required here: a missing value throws, is caught below, and nothing
			// is shown. A value of 1 forwards the whole payload to the app, 0 builds a
			// notification, and any other value does nothing.
			int CUSTOMSTYLE = msgJson.getInt("customstyle");
			if(CUSTOMSTYLE == 1){
				Log.d(TAG, "send to app");
				sendToApp(context,msgJson.toString());
			}else if(CUSTOMSTYLE == 0){
				Log.d(TAG, "show Notification");
				NotificationControlor nc = new NotificationControlor();
				String title = msgJson.getString("title");
				// An empty title falls back to the app name; an absent title has already thrown in
				// getString.
				if (TextUtils.isEmpty(title)) {
					//默认为APP的应用名称
					title = CommonUtil.getAppName(context);
				}
				String content = msgJson.getString("content");
				// These options are 0/1 integers that default to 0 when absent; only exactly 1
				// turns an option on, so noticering 2 means no ring.
				int isNoticering = 0;
				if(msgJson.has("noticering")){
					isNoticering = msgJson.getInt("noticering");
				}
				int isNoticevibrate = 0;
				if(msgJson.has("noticevibrate")){
					isNoticevibrate = msgJson.getInt("noticevibrate");
				}
				int isNoticeclean = 0;
				if(msgJson.has("noticeclean")){
					isNoticeclean = msgJson.getInt("noticeclean");
				}
				String extra = "";
				if(msgJson.has("extras")){
					extra = msgJson.getString("extras");
				}
				Bundle bundle = new Bundle();
				// Extras, title and content are packed into the bundle that NotificationControlor
				// attaches to the tap intent.
				String sendMsg = new AppMsgFormat().getNotificationExtraBundle(extra, title, content);
				bundle.putString("extra_msg_of_intent", sendMsg);
				nc.setNoticering(isNoticering==1);
				nc.setNoticevibrate(isNoticevibrate==1);
				nc.setNoticeclean(isNoticeclean==1);
				nc.showNotification(context, title, content, bundle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
    /**
	 * 发送确认消息到服务器
	 * @param context
	 * @param msgID
	 */
	public void sendReceipt(Context context,String msgID){
		// Receipts use the same send-to-push-service action and target package as the pid stop
		// request.
		String sendMsg = JmpMsgProtocol.getReceiptJson(context, msgID);
		SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg,
				CommonUtil.getPushServicePackageName(context));
		Log.d(TAG, "sendReceipt() send to server,sendMsg = " + sendMsg);
	}
	
	/**
	 * 获取消息类型
	 * 
	 * @return 0通知展示，1发送给APP
	 */
	public static int getCustomStyle(String message) {
		// Returns 0 when the message can't be parsed or has no customstyle, which is the same
		// value as a real notification-style message.
		int CUSTOMSTYLE = 0;
		try {
			JSONObject json = new JSONObject(message);
			CUSTOMSTYLE = json.getInt("customstyle"); // 消息类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CUSTOMSTYLE;
	}
	
	public static int getCustomStyleId(String message) {
		// -1 is returned when customstyleid is absent or the message can't be parsed.
		int CUSTOMSTYLEID = -1;
		try {
			JSONObject json = new JSONObject(message);
			CUSTOMSTYLEID = json.getInt("customstyleid"); // 消息类型自定义样式ID
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CUSTOMSTYLEID;
	}
	
	/**
	 * 获取Extras字段
	 */
	public static String getExtras(String message) {
		// null is returned when extras is absent or the message can't be parsed; getTitle and
		// getContent below follow the same rule.
		String extras = null;
		try {
			JSONObject json = new JSONObject(message);
			extras = json.getString("extras"); // 消息透传的字段
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extras;
	}
	
	
	/**
	 * 获取Title字段
	 */
	public static String getTitle(String message) {
		String title = null;
		try {
			JSONObject json = new JSONObject(message);
			title = json.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}
	
	public static String getContent(String message) {
		String content = null;
		try {
			JSONObject json = new JSONObject(message);
			content = json.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
}
