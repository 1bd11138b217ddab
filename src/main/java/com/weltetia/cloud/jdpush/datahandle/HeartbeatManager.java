/*
 * Drives the heartbeat with a repeating AlarmManager broadcast back to this app's own receiver,
 * and sends each heartbeat on to the push service. The static fields keep the alarm and its
 * PendingIntent so a later close can cancel the same alarm, and isOpenHeartBeat decides whether
 * sendHeartbeat sends a ping or shuts down and asks for a restart.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weltetia.cloud.jdpush.constant.Constants;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.jsonformat.WithinMsgFormat;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import java.util.Calendar;

public class HeartbeatManager {
    /**
     * Kept so that cancel() gets the same PendingIntent that was scheduled.
     */
    private static PendingIntent mPendingIntent;
    private static AlarmManager mAlarmManager;
    /**
     * The request code of the PendingIntent; nothing in this class changes it, so it stays 0 and
     * each new start updates the same PendingIntent.
     */
    private static int alarmCount = 0;
    /**
     * Public and static, so every caller in the process sees the same state; the open and close
     * paths set it.
     */
    public static boolean isOpenHeartBeat;

    private static final String TAG = HeartbeatManager.class.getSimpleName();
    private static void startHeart(Context context){
        Intent setAlertIntent = new Intent(Constants.PushAction.ACTION_SEND_TO_SDK_RECEIVER);
        String msg = new WithinMsgFormat().getHeartbeatJson();
        setAlertIntent.putExtra(Constants.ExtraKey.EXTRA_MSG_OF_INTENT, msg);
        setAlertIntent.setPackage(CommonUtil.getPackageName(context));
        // FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent already
        // exists, instead of making a second one.
        mPendingIntent = PendingIntent.getBroadcast(context, alarmCount, setAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        //获得一个Calendar对象
        Calendar calendar = Calendar.getInstance();
        // Fires right away, then every 300,000 ms (5 minutes); RTC_WAKEUP wakes the device for
        // each firing.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), Constants.Config.JD_CLOUD_HEART_BEAT_STEP, mPendingIntent);
    }

    public static void openOrCloseHeartBeat(Context context,boolean isOpen){
        if(isOpen){
            startHeart(context);
            isOpenHeartBeat = true;

        }else{
            isOpenHeartBeat = false;
            // mAlarmManager is set only by startHeart, so a close before any open skips the
            // cancel.
            if(mAlarmManager != null)
                mAlarmManager.cancel(mPendingIntent);
        }
        Log.i(TAG, "openOrCloseHeartBeat(): isOpenHeartBeat = " + isOpenHeartBeat);
    }

    /**
     * Runs when a heartbeat is due; the open flag chooses between sending a ping to the service
     * and stopping.
     */
    public static void sendHeartbeat(Context context){
        if(!isOpenHeartBeat){
            Log.w(TAG, "heartbeat is close!send failed,return!");
            // Cancels any alarm still firing, then broadcasts a restart-service heartbeat message
            // to the SDK receiver in the service package.
            openOrCloseHeartBeat(context, false);
            String sendToSdkMsg = new WithinMsgFormat().getRestartServiceHeartbeatJson();
            SendBroadcastUtil.sendBroadcastMsg(context, Constants.PushAction.ACTION_SEND_TO_SDK_RECEIVER, sendToSdkMsg, CommonUtil.getPushServicePackageName(context));
        }else{
            Log.i(TAG, "Send heartbeat");
            // Builds the ping JSON and sends it with the action for the service, which forwards it
            // to the server.
            String sendToJmpMsg = JmpMsgProtocol.getHeartbeatJson(context);
            SendBroadcastUtil.sendBroadcastMsg(context, Constants.PushAction.ACTION_SEND_MSG_TO_SERVICE, sendToJmpMsg, CommonUtil.getPushServicePackageName(context));
        }

    }

}
