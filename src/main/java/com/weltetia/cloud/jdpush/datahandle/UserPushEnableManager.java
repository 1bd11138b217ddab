/*
 * Records whether a user id should receive pushes and tells the push service about each change.
 * bundleUserID is the public entry and passes to setUserPushEnabled, which loads or creates the
 * PushUser row through PushUserDbUtil, saves the enable flag, then takes the private bind or
 * unbind path. Both paths keep the current id in the shared preference "push_sdk_pid". A JSON
 * message from JmpMsgProtocol is then broadcast on the sendtojmp action to the package stored
 * under "servic_packagename".
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.db.PushUserDbUtil;
import com.weltetia.cloud.jdpush.entity.PushUser;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SPUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

/**
 * 用户是否可以接受推送，通过bandle用户id和解绑用户id，来确定用户是否接收推送
 *
 */
public class UserPushEnableManager {
	
	public static final String TAG = UserPushEnableManager.class.getSimpleName();
	
	/***
	 * 绑定用户id
	 * @param context
	 * @param userid
	 */
	public static void bundleUserID(Context context, String userid){
		if(context == null || null == userid){
			Log.e(TAG, "bundleUserID(Context context,String userid)中有参数为null");
			
			return;
		}
		// Binding is enabling with the flag set to true.
		UserPushEnableManager.setUserPushEnabled(context, userid, true);
	}
	/***
	 * 设置用户推送
	 * @param context
	 * @param pid
	 * @param isEnabled
	 */
	public static void setUserPushEnabled(Context context,String pid,boolean isEnabled){
		if(context == null || null == pid){
			Log.e(TAG, "setUserPushEnabled(Context context,String pid,boolean isEnabled)中有参数为null");
			
			return;
		}
		PushUserDbUtil pushUserDbUtil = new PushUserDbUtil(context);
		
		// An existing row keeps its own appid and rid; only a new row takes the current app id and
		// the stored registration id.
		PushUser pushUser = pushUserDbUtil.findUserByID(pid);
	
		if(pushUser != null){
			pushUser.setEnable(isEnabled);
		}else{
			pushUser = new PushUser();
			pushUser.setUserid(pid);
			pushUser.setAppid(CommonUtil.getAppID(context));
			String rid = SPUtil.getString(context, "jd_push_registId", "");
			pushUser.setRid(rid);
			pushUser.setEnable(isEnabled);
		}
		// The row is written before any message is built, so the stored flag changes even when no
		// broadcast is sent.
		pushUserDbUtil.updateItem(pushUser);

		if(isEnabled){
			bundleUserID(context, pid, pushUser);
		}else{
			unBundleUserID(context, pid, pushUser);
		}
	}
	
	private static void bundleUserID(Context context,String pid, PushUser pushUser){
		if(context == null || null == pid|| null == pushUser){
			Log.e(TAG, "bundleUserID(Context context,String pid, PushUser user)中有参数为null");
			
			return ;
		}
		String myPid = SPUtil.getString(context, "push_sdk_pid", "");
		// The id must be stored before sending, because sendBundlPidMsg and sendRestartPidPush
		// read it back from preferences rather than taking it as a parameter.
		if(!pid.equals(myPid)){
			SPUtil.putString(context, "push_sdk_pid", pid);
		}
		String rid = SPUtil.getString(context, "jd_push_registId", "");
		// With no registration id stored, or the same one the row holds, a plain bind message is
		// sent; if the row was saved under a different registration id (row "a", stored "b"), a
		// restart message is sent instead.
		if(null == pushUser || TextUtils.isEmpty(rid) ||rid.equals(pushUser.getRid())){
			sendBundlPidMsg(context);
		}else{
			sendRestartPidPush(context);
		}
	}
	
	private static void sendRestartPidPush(Context context){
		if(context == null){
			Log.e(TAG, "sendRestartPidPush(Context context)中有参数为null");
			
			return ;
		}
		String pid = SPUtil.getString(context, "push_sdk_pid", "");
		// Nothing is sent while no id is stored.
		if(!TextUtils.isEmpty(pid)){
			String sendMsg = JmpMsgProtocol.getRestartPidPushJson(context);
			String packageName = SPUtil.getString(context, "servic_packagename", "");
			SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg, packageName);
		}
	}
	
	private static void unBundleUserID(Context context, String pid, PushUser pushUser){
		if(context == null || null == pid|| null == pushUser){
			Log.e(TAG, "unBundleUserID(Context context,String pid, PushUser user)中有参数为null");
			
			return ;
		}
		String myPid = SPUtil.getString(context, "push_sdk_pid", "");
		// The stored id is cleared only when it is the one being unbound; unbinding another id
		// leaves the current binding, but the stop message is still sent for the given id.
		if(pid.equals(myPid)){
			SPUtil.putString(context, "push_sdk_pid", "");
		}
		sendStopPidMsg(context,pid);
	}
	
	private static void sendBundlPidMsg(Context context){
		String pid = SPUtil.getString(context, "push_sdk_pid", "");
		if(!TextUtils.isEmpty(pid)){
			String sendMsg = JmpMsgProtocol.getBundlePIDJson(context);
			String packageName = SPUtil.getString(context, "servic_packagename", "");
			SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg, packageName);
		}
	}
	private static void sendStopPidMsg(Context context,String pid){
		if(context == null || null == pid){
			Log.e(TAG, "sendStopPidMsg(Context context,String pid)中有参数为null");
			
			return ;
		}
		// The id comes from the parameter, not preferences, because the preference may already
		// have been cleared above.
		String sendMsg = JmpMsgProtocol.getStopPidPushJson(context, pid);
		String packageName = SPUtil.getString(context, "servic_packagename", "");
		SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg, packageName);
	}
	
}
