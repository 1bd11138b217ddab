/*
 * Ensures the push connection service is active. If the service is already running, it is not
 * started again; instead a login/registration JSON is broadcast on the send-to-JMP action to the
 * push service's package. Otherwise the service is started by an explicit intent.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.Context;
import android.content.Intent;

import com.weltetia.cloud.jdpush.JDPushConnectService_Cloud;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

public class ConnectUtil
{
  private static final String TAG = ConnectUtil.class.getSimpleName();
  
  public static boolean isUser = false;
  
  public static void startService(Context context)
  {
    if (CommonUtil.isServiceRunning(context, JDPushConnectService_Cloud.class))
    {
      Log.i(TAG, "Push service is already running ...");
      String sendMsg = JmpMsgProtocol.getLoginOrRegistJson(context);
      

      // SendMsgReceiver_Cloud listens for this action and forwards the JSON to the socket writer.
      SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtojmp.action", sendMsg, CommonUtil.getPushServicePackageName(context));
      




      return;
    }
    Log.i(TAG, "Push service is not running, starting...");
    Intent intent = new Intent(context, JDPushConnectService_Cloud.class);
    // Reached only when the service is not running, so each call starts the service at most once.
    context.startService(intent);
  }
}
