/*
 * Tracks outgoing login requests so that the push service's reply can be matched back to the host
 * app. put records the reqid of an outgoing message only while ConnectUtil.isUser is set, and
 * clears the flag at once so that one login arms one entry. checkReqid later looks for that reqid
 * in a reply; when the reply also carries an rid, it broadcasts a registration-success message to
 * the app and drops the entry. The static map is the only state linking the two calls, so put must
 * run before the matching reply arrives.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.connect.ConnectUtil;
import com.weltetia.cloud.jdpush.jsonformat.AppMsgFormat;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFeedback {

	  private static final String TAG = LoginFeedback.class.getSimpleName();

	  /**
	   * Key and value are both the reqid and only key presence is checked; a repeated reqid just
	   * overwrites its entry.
	   */
	  public static final Map<String, String> map = new HashMap<String, String>();

	 
	  /**
	   * 判断是否是用户登录
	   * @param sendMsg
	   */
	  public static void put(String sendMsg){
		  JSONObject jsonObject;
		try {
			if(ConnectUtil.isUser){
				// The flag is cleared before parsing, so a sendMsg that fails to parse or has no
				// reqid still uses up the flag and records nothing.
				ConnectUtil.isUser = false;
				jsonObject = new JSONObject(sendMsg);
				String reqid = jsonObject.getString("reqid");
				Log.d(TAG, "put()is user send login;reqid:" + reqid);
				map.put(reqid, reqid);
			}
		} catch (JSONException e) {
			 e.printStackTrace();
		}
	  }
	  
	  private static void remove(String reqid){
		  map.remove(reqid);
	  }
	  
	  /**
	   * jdpush服务返回消息中是否有对应的reqid并处理
	   * @param obj
	   */
      public static void checkReqid(Context context, JSONObject obj){
    	  try {
    		  if(obj.has("reqid")){
    			  String reqid  = obj.getString("reqid");
    			  // Replies with no reqid, an empty reqid, or a reqid that put never recorded fall
    			  // through without any effect.
    			  if(!TextUtils.isEmpty(reqid)){
    			  if(map.containsKey(reqid)){
    				  if(obj.has("rid")){
    					  String rid = obj.getString("rid");
    					  Log.d(TAG, "checkReqid() is user send login; rid:" + rid);
    					  if(rid != null){
						    String sendMsg = new AppMsgFormat().getRegisteSuccessJson(context, rid.toString());
						    //向对应的APP发送用户登录成功消息
						    sendMsgToApp(context, sendMsg);
						    //移除
						    remove(reqid);
    					  }
    				  }
    			  }
    		   }
    		  }
    	  } catch (JSONException e) {
    			e.printStackTrace();
    	  }
      }
      
      /**
   	 * 在JDPush中发消息到对应的APP
   	 */
   	private static void sendMsgToApp(Context context,String sendMsg){
   		SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.app.msg.receiver.action", sendMsg,
   				CommonUtil.getPackageName(context));
   	}

}
