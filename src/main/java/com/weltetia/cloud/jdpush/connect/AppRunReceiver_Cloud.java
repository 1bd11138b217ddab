/*
 * Listens for the app-run broadcast action through one lazily created shared receiver instance.
 * Registration and unregistration both go through that instance, so unregister only works after
 * register on the same Context. On receipt it reads an integer "action" extra and switches on it.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AppRunReceiver_Cloud extends BroadcastReceiver
{
  private static AppRunReceiver_Cloud mReceiver;
  
  private AppRunReceiver_Cloud() {}
  
  public static AppRunReceiver_Cloud getReceiver()
  {
    // The first call creates the instance, and every later call returns the same one.
    if (mReceiver == null) {
      mReceiver = new AppRunReceiver_Cloud();
    }
    return mReceiver;
  }
  
  public void registBroadcastReceiver(Context context)
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.weltetia.cloud.push.msg.apprun.action");
    context.registerReceiver(getReceiver(), filter);
  }
  
  public void unregisterReceiver(Context context)
  {
    // Android throws IllegalArgumentException if this receiver was not registered on the given
    // Context.
    context.unregisterReceiver(getReceiver());
  }
  
  public void onReceive(Context mcontext, Intent intent)
  {
    String action = intent.getAction();
    if ("com.weltetia.cloud.push.msg.apprun.action".equals(action)) {
      // Defaults to 0 when the intent carries no "action" extra.
      int type = intent.getIntExtra("action", 0);
      switch (type)
      {
      }
    }
  }
}
