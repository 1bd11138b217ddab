/*
 * Sends add-tag and remove-tag requests to the push service and reports failures to the host app.
 * Each call checks for an empty tag, a null context, network availability and whether the connect
 * service is running; a failed check broadcasts an error message to the app, and a stopped service
 * is also started. A request that is sent arms a five-second delayed message on a main-looper
 * Handler. If removeAddTagReq or removeRemoveTagReq does not cancel it first, the handler
 * broadcasts a timeout error using the context saved by the most recent call.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.JDPushConnectService_Cloud;
import com.weltetia.cloud.jdpush.connect.ConnectUtil;
import com.weltetia.cloud.jdpush.jsonformat.AppMsgFormat;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

/**
 * 增加或删除自定义标签
 */
public class TagManager {
	
	private static final String TAG = TagManager.class.getSimpleName();

	/**
	 * Overwritten by every addTag and removeTag call, so a timeout reports through the latest
	 * caller's context.
	 */
	private static Context context;
	
	/**
	 * These what codes keep the two kinds of timeout apart; several timeouts of one kind can be
	 * pending at once.
	 */
	private static final int ADD_TAG = 888;
	private static final int REMOVE_TAG = 889;
	
	/**
	 * Bound to the main looper, so timeouts run on the main thread whichever thread made the
	 * request.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {   
        @Override   
        public void handleMessage(Message msg)  {
        	switch(msg.what){
        	case ADD_TAG:
        		sendAddTagErrMsg(context, "请求超时");
        		break;
        	case REMOVE_TAG:
        		sendRemoveTagErrMsg(context, "请求超时");
        		break;
        	}
        }   
	};
	
	public static void addTag(Context context,String tag){
	    TagManager.context = context;
		// Checks run in order, so an empty tag is reported before a null context is.
		if(TextUtils.isEmpty(tag)){
			TagManager.sendAddTagErrMsg(context, "\u53c2\u6570\u9519\u8bef\uff01\u65b9\u6cd5addTag(Context context,String tag)\u4e2dtag\u4e0d\u80fd\u4e3a\u7a7a");
		}else if (context == null) {
			TagManager.sendAddTagErrMsg(context, "\u53c2\u6570\u9519\u8bef\uff01\u65b9\u6cd5addTag(Context context,String tag)\u4e2dcontext\u4e0d\u80fd\u4e3anull");
		}else if (! CommonUtil.isNetworkAvailable(context)) {
			TagManager.sendAddTagErrMsg(context,"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u5f53\u524d\u7f51\u7edc");
		}else if(CommonUtil.isServiceRunning(context, JDPushConnectService_Cloud.class)){
			String sendMsg = JmpMsgProtocol.getAddTagJson(context, tag);
			SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg,
					CommonUtil.getPushServicePackageName(context));
			//发消息，5秒内没有处理返回，通知APP失败
			Message msg = mHandler.obtainMessage();
			msg.what = ADD_TAG;
			// 5*1000 ms is five seconds before the timeout error fires.
			mHandler.sendMessageDelayed(msg, 5*1000);
		}else{
			Log.d(TAG, "service stop run");
			// Starting the service does not retry the request; the app gets an error and must call
			// addTag again.
			ConnectUtil.startService(context);
			TagManager.sendAddTagErrMsg(context, "\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
		}
	}
	
	public static void sendAddTagErrMsg(Context context, String msg){
		// The error text is wrapped by AppMsgFormat and broadcast to this app's own package on the
		// app-message action.
		String sendMsg = new AppMsgFormat().getAddTagErrMsg(msg);
		SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.app.msg.receiver.action", sendMsg,
				CommonUtil.getPackageName(context));
	}
	
	
	public static void removeTag(Context context,String tag){
		TagManager.context = context;
		// Same checks in the same order as addTag, but the timeout is armed with REMOVE_TAG.
		if(TextUtils.isEmpty(tag)){
			TagManager.sendRemoveTagErrMsg(context, "\u53c2\u6570\u9519\u8bef\uff01\u65b9\u6cd5removeTag(Context context,String tag)\u4e2dtag\u4e0d\u80fd\u4e3a\u7a7a");
		}else if (context == null) {
			TagManager.sendRemoveTagErrMsg(context, "\u53c2\u6570\u9519\u8bef\uff01\u65b9\u6cd5removeTag(Context context,String tag)\u4e2dcontext\u4e0d\u80fd\u4e3anull");
		}else if (! CommonUtil.isNetworkAvailable(context)) {
			TagManager.sendRemoveTagErrMsg(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u5f53\u524d\u7f51\u7edc");
		}else if(CommonUtil.isServiceRunning(context, JDPushConnectService_Cloud.class)){
			String sendMsg = JmpMsgProtocol.getRemoveTagJson(context, tag);
			SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg,
					CommonUtil.getPushServicePackageName(context));
			//发消息，5秒内没有处理返回，通知APP失败
			Message msg = mHandler.obtainMessage();
			msg.what = REMOVE_TAG;
			mHandler.sendMessageDelayed(msg, 5*1000);
		}else{
			// As in addTag, starting the service does not resend the request.
			ConnectUtil.startService(context);
			TagManager.sendRemoveTagErrMsg(context, "\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
		}
	}
	
	public static void sendRemoveTagErrMsg(Context context, String msg){
		String sendMsg = new AppMsgFormat().getRemoveTagErrMsg(msg);
		SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.app.msg.receiver.action", sendMsg,
				CommonUtil.getPackageName(context));
	}
	
	public static void removeAddTagReq(){
		// Cancels every pending add-tag timeout, not only the one for the latest request.
		mHandler.removeMessages(ADD_TAG);
	}
	
	public static void removeRemoveTagReq(){
		// Cancels every pending remove-tag timeout; add-tag timeouts are left alone.
		mHandler.removeMessages(REMOVE_TAG);
	}
}
