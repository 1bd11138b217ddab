/*
 * Forwards broadcasts to the JDMaCore passed to the constructor, choosing the action from the int
 * "restype" extra and passing along the "bussinesstype" extra. A report-success result refreshes
 * the record count from the database and, only on Wi-Fi, asks the core to check its limit and
 * send. An exception message is recorded as an exception record on any network. A strategy update
 * hands the "message" string to the core.
 */
package com.weltetia.jdmanew.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.NetUtils;
import com.weltetia.jdmanew.record.JDMaCore;

import java.util.HashMap;

public class ReportFinishBroadCastReceiver extends BroadcastReceiver
{
    private JDMaCore          maCore   = null;
    private Context           mContext = null;
    private String            TAG      = ReportFinishBroadCastReceiver.class.getName();

    public ReportFinishBroadCastReceiver(JDMaCore maCore, Context context)
    {
        this.maCore = maCore;
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        // A missing key reads as 0, which matches no case, so such a broadcast does nothing.
        int resType = bundle.getInt("restype");
        int bussinessType = bundle.getInt("bussinesstype");
        switch (resType)
        {
        case MaCommonUtil.BROADCAST_RESULT_SEND_REPORT_SUCC:
            maCore.updateRecordNumFromDB(bussinessType);
            // Sending is only triggered on Wi-Fi; off Wi-Fi the count is still refreshed.
            if (NetUtils.isWifi(mContext))
            {
                maCore.judgeLimitAndSendMessage(bussinessType);
            }
            break;
        case MaCommonUtil.BROADCAST_RESULT_SEND_EXCEPTION_MESSAGE:
            MaCommonUtil.MaCommonUtilLog(TAG, "onReceive BroadCast BROADCAST_RESULT_SEND_EXCEPTION_MESSAGE");
            HashMap<String, String> hashMessage = (HashMap<String, String>) bundle.getSerializable("hashmessage");
            //非wifi的情况下也上报异常
            maCore.reqRecord(null, hashMessage, MaCommonUtil.RECORD_TYPE_EX);
            break;
        case MaCommonUtil.BROADCAST_UPDATESTRATEGE:
            String message = bundle.getString("message");
            MaCommonUtil.MaCommonUtilLog(TAG, "onReceive BroadCast BROADCAST_UPDATESTRATEGE[bussinessType:" + bussinessType + "][strategy:" + message + "]");
            maCore.updateReportStrategy(message, bussinessType);
            break;
        }
    }
}
