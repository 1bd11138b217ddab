/*
 * Keeps the app's push on/off switch in preferences as "Y" or "N" and tells the push service about
 * each change. setPushEnabled stores the flag first, then broadcasts a stop or restart AID push
 * request to the service package, and getPushEnabled reads the flag back with enabled as the
 * default.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;

import com.weltetia.cloud.jdpush.constant.Constants;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SPUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

public class AppPushEnableManager {

    /**
     * Every call broadcasts, even when the flag is already the stored value.
     */
    public static void setPushEnabled(Context context, boolean flag) {
        if (flag) {
            SPUtil.putString(context, Constants.DataKey.JD_PUSH_ENABLE,"Y");
        } else if(!flag) {
            SPUtil.putString(context, Constants.DataKey.JD_PUSH_ENABLE, "N");
        }
        sendPushEnableMsg(context, flag);
    }

    /**
     * Returns true when nothing has been stored yet, because the default is "Y".
     */
    public static boolean getPushEnabled(Context context) {
       return  "Y".equals(SPUtil.getString(context, Constants.DataKey.JD_PUSH_ENABLE, "Y"));
    }

    /**
     * Both branches build the JSON through JmpMsgProtocol and send it with the action for the
     * service; only the message differs.
     */
    private static void sendPushEnableMsg(Context context, boolean flag) {
        if (flag) {
            String sendMsg = JmpMsgProtocol.getRestartAidPushJson(context);
            String servicePackageName = CommonUtil.getPushServicePackageName(context);
            SendBroadcastUtil.sendBroadcastMsg(context, Constants.PushAction.ACTION_SEND_MSG_TO_SERVICE, sendMsg, servicePackageName);
        }else {
            String sendMsg = JmpMsgProtocol.getStopAidPushJson(context);
            String servicePackageName = CommonUtil.getPushServicePackageName(context);
            SendBroadcastUtil.sendBroadcastMsg(context, Constants.PushAction.ACTION_SEND_MSG_TO_SERVICE, sendMsg, servicePackageName);
        }
    }
}
