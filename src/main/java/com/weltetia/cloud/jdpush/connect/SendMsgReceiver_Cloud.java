/*
 * Receives send-to-JMP broadcasts, such as those ConnectUtil emits, and passes the
 * "extra_msg_of_intent" string to PushSocket's send queue. Missing or empty messages are dropped.
 * Register and unregister use one lazily created shared instance.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class SendMsgReceiver_Cloud extends BroadcastReceiver
{
  private static SendMsgReceiver_Cloud mReceiver;
  
  private SendMsgReceiver_Cloud() {}
  
  public static SendMsgReceiver_Cloud getReceiver()
  {
    if (mReceiver == null) {
      mReceiver = new SendMsgReceiver_Cloud();
    }
    return mReceiver;
  }
  
  public void registBroadcastReceiver(Context context)
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.weltetia.cloud.push.msg.sendtojmp.action");
    context.registerReceiver(getReceiver(), filter);
  }
  
  public void unregisterReceiver(Context context)
  {
    context.unregisterReceiver(getReceiver());
  }
  
  /**
   * Runs on the main thread, but sendMsg only queues the write, so no network work happens here.
   */
  public void onReceive(Context mcontext, Intent intent)
  {
    String action = intent.getAction();
    if ("com.weltetia.cloud.push.msg.sendtojmp.action".equals(action)) {
      String msg = intent.getStringExtra("extra_msg_of_intent");
      if (!TextUtils.isEmpty(msg)) {
        // Success or failure is reported later by a broadcast from PushSocketOutput.afterSend.
        PushSocket.getInstance().sendMsg(mcontext, msg);
      }
    }
  }
}
