/*
 * Holds the constants shared across the push SDK: broadcast actions and extra keys, preference and
 * manifest keys, server opcodes and JSON field names, and connection and heartbeat settings. The
 * other classes compare and store these exact strings and numbers, so a changed value must match
 * whatever stores or sends the other side of it. For example, JMPMsgParse reads the opcode under
 * JMPMsg key "o" and compares it with the MsgType values.
 */
package com.weltetia.cloud.jdpush.constant;

public class Constants {
    /**
     * Numeric action codes that tell apart the kinds of internal messages; they run 1 to 10 with
     * no gaps.
     */
    public class ActionType {

        public final static int ACTION_TYPE_JMP_MSG                    = 0x01;  //接收JMP的消息
        public final static int ACTION_TYPE_SNYC_APPINFO               = 0x02;     //同步App应有的信息
        public final static int ACTION_TYPE_SOCKET_CONNECT_SUCCESS     = 0x03;      //socket连接成功
        public final static int ACTION_TYPE_MSG_SEND_SUCCESS           = 0x04;        //socket消息发送成功
        public final static int ACTION_TYPE_LOGIN_OR_REGIST            = 0x05;          //登录或注册成功
        public final static int ACTION_TYPE_NOTIFY_OTHER_LOGIN         = 0x06;          //通知其他应用已登录
        public final static int ACTION_TYPE_RECEIVE_OTHER_LOGIN        = 0x07;          //收到其他应用的登录通知
        public final static int ACTION_TYPE_SEND_HEARTBEAT             = 0x08;          //发送心跳
        public final static int ACTION_TYPE_KEEP_SERVICE_ALIVE         = 0x09;          //保证service存活
        /**
         * Written in decimal, but 10 equals 0x0A, so it keeps the sequence going after 0x09.
         */
        public final static int ACTION_TYPE_MSG_SEND_FAILED            = 10;         //socket消息发送失败
    }


    /**
     * Extra keys and stored keys carried in broadcasts between the SDK and the push service.
     */
    public class SDKMsg {
        public final static String EXTRA_KEY_ACTION                    = "action"; //broadcast的action
        public final static String EXTRA_KEY_DATA                      = "data";   //broadcast的数据
        public final static String EXTRA_KEY_EXTRA                     = "extra";   //broadcast的扩展数据
        public final static String JD_CLOUD_REGISTER_ID                = "registId";      //注册ID
        /**
         * JMPMsgParse reads this preference key to get the package that hosts the push service,
         * and compares it with the app's own package.
         */
        public final static String JD_CLOUD_SERVIC_PACKAGENAME         = "servic_packagename";      //推送服务所在的包名
    }

    /**
     * Keys for manifest meta-data and for values stored through SPUtil.
     */
    public class DataKey {
    	/**
    	 * InitPushSdk reads this name from the manifest meta-data, so it must match the entry the
    	 * host app declares.
    	 */
    	public static final String JD_CLOUD_APP_ID_KEY                = "JD_PUSH_APPID"; //名字不要改！JD_PUSH_APPID
        public static final String JD_CLOUD_UUID_KEY                  = "jd.cloud.uuid";   //配置在application里的uuid
        public static final String JD_CLOUD_UUID_VERSION              = "jd.cloud.uuid.version";   //uuid的版本
        public static final String JD_CLOUD_SYNCSDK                   = "com.jd.cloud.push.syncsdk"; //名字不要改！com.jd.cloud.push.syncsdk
        /**
         * Holds the last applied SDK version code; InitPushSdk compares it with
         * Config.JD_CLOUD_SDK_VERSION_CODE.
         */
        public static final String JD_CLOUD_SDK_VERSION_KEY           = "push_sdk_version_key";
        /**
         * Holds the bound PID; a non-empty value makes JMPMsgParse send a bind request after each
         * login or register success.
         */
        public static final String JD_CLOUD_PID                       = "push_sdk_pid";
        public static final String JD_PUSH_REGIST_ID                  = "jd_push_registId";
        /**
         * Stored as "Y" or "N" by AppPushEnableManager; a missing value reads as enabled.
         */
        public static final String JD_PUSH_ENABLE                  = "jd_cloud_push_enable";
        public static final String Print_Log                       = "print_log";
        public static final String Save_Log                        = "save_log";

    }

    /**
     * Connection and version settings; the times are in milliseconds.
     */
    public class Config {
        public final static String  JD_CLOUD_HOST                = "jmp1.jcloud.com";     //host
        public final static int     JD_CLOUD_HOSTPORT            = 80;    //端口
        public final static String  JD_CLOUD_SDK_VERSION_NAME    = "2.3"; //SDK版本名字
        /**
         * checkSDKVersion clears the stored registration id whenever the stored code is lower than
         * this one, so raising it forces a new registration.
         */
        public final static int     JD_CLOUD_SDK_VERSION_CODE    = 1; //SDK版本code，如果需要升级，只能升大
        public final static String  JD_CLOUD_UUID_VERSION_NAME   = "2.1"; //UUID版本名字
        public final static int     JD_CLOUD_UUID_VERSION_CODE   = 1;    //UUID版本code
        /**
         * 30 * 1000 = 30,000 ms, so 30 seconds.
         */
        public final static int     JD_CLOUD_CONNECT_TIMEOUT     = 30 * 1000;    //连接socket超时时间
        /**
         * 5 * 60 * 1000 = 300,000 ms; HeartbeatManager uses it as the repeat interval of its
         * alarm.
         */
        public final static long JD_CLOUD_HEART_BEAT_STEP    = 5 * 60 * 1000;    //AlarmManager心跳间隔
    }


    /**
     * Opcode strings. JMPMsgParse switches on SMSG, OK and ERR from the "o" field, and on the
     * others as the op type of a pending Call.
     */
    public class MsgType {
        public final static String JD_CLOUD_OPCODE_LOGIN_VALUE     = "LOGN"; //登录操作码
        public final static String JD_CLOUD_OPCODE_REGISTER_VALUE  = "REGX"; //注册操作码
        public final static String JD_CLOUD_OPCODE_ATAG_VALUE      = "ATAG"; //添加tag操作码
        public final static String JD_CLOUD_OPCODE_RTAG_VALUE      = "RTAG"; //移除tag操作码
        public final static String JD_CLOUD_OPCODE_SMSG_VALUE      = "SMSG"; //接收消息推送操作码
        public final static String JD_CLOUD_OPCODE_ERROR_VALUE     = "ERR";  //操作响应
        public final static String JD_CLOUD_OPCODE_OK_VALUE        = "OK";   //操作响应
        public final static String JD_CLOUD_OPCODE_BPID        	   = "BPID"; //绑定PID
        public final static String JD_CLOUD_OPCODE_PING_VALUE      = "PI"; //心跳
        public final static String JD_CLOUD_OPCODE_FINAL_VALUE     = "FIN"; //命令处理完成
        public final static String JD_CLOUD_OPCODE_STOP     = "STOP"; //关闭推送
        public final static String JD_CLOUD_OPCODE_RTAP     = "RTAP"; //恢复推送
        public final static String JD_CLOUD_OPCODE_STAD     = "STAD"; //关闭AID推送
        public final static String JD_CLOUD_OPCODE_RTAD     = "RTAD"; //恢复AID推送
    }

    /**
     * JSON field names used in server messages; they are kept short because they travel in every
     * message.
     */
    public class JMPMsg {
        /**
         * parseJson reads the opcode from this field and ignores a message that lacks it.
         */
        public final static String JSON_KEY_OPCODE_KEY             = "o";                //操作码
        public final static String JSON_KEY_OPCODE_TYPE_KEY        = "type";             //操作码的标识（FIN：该命令处理完成）
        public final static String JSON_KEY_MESSAGE_ID_KEY         = "mid";              //消息唯一标识
        public final static String JSON_KEY_APP_ID_KEY             = "aid";              //存放的是appkey
        public final static String JSON_KEY_REGISTER_ID_KEY        = "rid";              //注册ID
        public final static String JSON_KEY_UUID_VERSION_KEY       = "uv";               //UUID的版本号
        public final static String JSON_KEY_SDK_VERSION_KEY        = "v";                //JSDK的版本号
        public final static String JSON_KEY_CONTENT_KEY            = "ct";               //消息的内容
        public final static String JSON_KEY_ERROR_KEY              = "err";              //err具体的内容
        public final static String JSON_KEY_TAG_KEY                = "tags";             //tag
        public final static String JSON_KEY_PID					   = "pid";              //绑定的pid
        /**
         * Connects an OK or ERR response to the pending Call in RequestQueue that has the same id.
         */
        public final static String JSON_KEY_REQ_ID                        = "reqid";     //自定义的请求id

    }

    /**
     * Intent action strings used by SendBroadcastUtil.
     */
    public class PushAction {
        /**
         * Messages meant for the server go out with this action, to the package of the push
         * service.
         */
        public static final String ACTION_SEND_MSG_TO_SERVICE          = "com.weltetia.cloud.push.msg.sendtojmp.action";    //给JMPService push消息
        /**
         * HeartbeatManager's alarm intent uses this action, limited to the app's own package.
         */
        public static final String ACTION_SEND_TO_SDK_RECEIVER         = "com.weltetia.cloud.push.msg.sendtosdkreceiver.action";    //给SDK的Receiver发送消息
        public static final String ACTION_APP_RUN_MSG                  = "com.weltetia.cloud.push.msg.apprun.action";    //给AppReceiver发送消息
        public static final String ACTION_NOTIFICATION_ACTION          = "com.weltetia.cloud.push.msg.notification";
    }



    public class Notification {
        public static final String NOTIFICATION_URI                    = "NOTIFICATION_URI";
        public static final String NOTIFICATION_API_KEY                = "NOTIFICATION_API_KEY";
        public static final String NOTIFICATION_TITLE                  = "NOTIFICATION_TITLE";
        public static final String NOTIFICATION_MESSAGE                = "NOTIFICATION_MESSAGE";
        public static final String NOTIFICATION_ICON                   = "NOTIFICATION_ICON";
        public static final String SETTINGS_SOUND_ENABLED             = "SETTINGS_SOUND_ENABLED";
        public static final String SETTINGS_TOAST_ENABLED              = "SETTINGS_TOAST_ENABLED";
        public static final String SETTINGS_VIBRATE_ENABLED            = "SETTINGS_VIBRATE_ENABLED";
        public static final String SETTINGS_NOTIFICATION_ENABLED       = "SETTINGS_NOTIFICATION_ENABLED";
        public static final String CALLBACK_ACTIVITY_PACKAGE_NAME      = "CALLBACK_ACTIVITY_PACKAGE_NAME";
        public static final String CALLBACK_ACTIVITY_CLASS_NAME        = "CALLBACK_ACTIVITY_CLASS_NAME";
        public static final String NOTIFICATION_ID                     = "NOTIFICATION_ID";
    }

    /**
     * Extra key under which a message JSON travels inside an Intent, for example the heartbeat
     * JSON in the alarm intent.
     */
    public class ExtraKey {

        public static final String EXTRA_MSG_OF_INTENT                       = "extra_msg_of_intent"; //Intent中携带消息的Extra Key
    }

    /**
     * JSON消息的JSON key
     */
    public static class message
    {
        public static final String CONTENT = "content";

        public static final String URL = "url";

        public static final String TITLE = "title";

        public static final String EXTRAS = "extras";

        public static final String NOTICETYPE = "noticetype";

        public static final String OPENTYPE = "opentype";

        public static final String OPENTYPEID = "opentypeid";

        /**
         * Values of the NOTICETYPE field: 0 for a message, 1 for a notification.
         */
        public static final int NOTICETYPE_MESSAGE = 0;

        public static final int NOTICETYPE_NOTIFICATION= 1;

        public static final String USERCONFIRM = "userconfirm";

        public static final String CUSTOMSTYLE ="customstyle";

        public static final String CUSTOMSTYLEID ="customstyleid";

        public static final String NOTICERING ="noticering";

        public static final String NOTICEVIBRATE ="noticevibrate";

        public static final String NOTICECLEAN ="noticeclean";

    }
}
