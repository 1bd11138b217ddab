/*
 * Holds the keys shared between the push components and the host app. These are the broadcast
 * action and intent extra used to deliver messages, the JSON field names read from those messages,
 * the numeric action codes compared with the "action" field, and the extra keys used for
 * notifications.
 */
package com.weltetia.cloud.jdpush;

public class JDPushConstants {	
	public static final String ACTION_RECEIVER_MSG = "com.weltetia.cloud.push.app.msg.receiver.action";
	
	public static final String EXTRA_DATA = "extra_msg_of_intent";
	
	/**
	 * 负责与用户app进行通信时用到的key
	 *
	 */
	public class SDKMsg{
		public static final String JD_CLOUD_REGISTER_ID = "registId";
		
		public static final String EXTRA_KEY_ACTION = "action";
		
		public static final String EXTRA_KEY_DATA = "data";
		
		public static final String EXTRA_KEY_EXTRA = "extra";
		
		public static final String EXTRA_KEY_ERR_ACTION_TYPE = "errActionType";
		
		public static final String EXTRA_KEY_ERR_MSG = "err_msg";
		
		
	}
	/**
	 * action type
	 *
	 */
	public class ActionType {
		public static final int ACTION_TYPE_ADD_TAG = 12; //添加标签
		
		public static final int ACTION_TYPE_REMOVE_TAG = 13; //移除标签

		/**
		 * These codes are compared with the int in the "action" JSON field;
		 * JDPushNotificationActivity acts only on 10, ACTION_TYPE_PUSH_NOTIFICATION.
		 */
		public static final int ACTION_TYPE_PUSH_MSG = 8;

		public static final int ACTION_TYPE_ERR_MSG = 11;
		
		public static final int ACTION_TYPE_REGIST = 9;
		
		public static final int ACTION_TYPE_PUSH_NOTIFICATION = 10;//推送消息后下次启动app
	
		public static final int ACTION_TYPE_BUNDL_USERID = 14;//userid和RegId绑定
		public static final int ACTION_TYPE_UNBUNDL_USERID = 15;//userid和RegId解绑
		
	}	
	
	/**
	 * 错误类型
	 *
	 */
	public class err {
		
	}
	
	public class notification{//京东推送用来展示通知的通知栏,通过交给APP做展现策略
		/**
		 * JDPushNotificationActivity reads this key as the id of the notification to cancel,
		 * falling back to 0.
		 */
		public static final String nid = "nid";//notification id
		public static final String extra = "extra";
		public static final String title = "title";
		public static final String content = "content";

	}
}
