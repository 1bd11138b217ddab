/*
 * Handles each JSON message received from the server, branching on the "o" opcode. SMSG goes to
 * MessageControlor. OK and ERR are matched through "reqid" to a pending Call in RequestQueue, and
 * that Call's op type picks the handler; the Call is discarded after handling. Results are
 * broadcast to the host app or to the push service. Login and register successes also bind a
 * stored PID, and when this app hosts the push service they notify other apps and start
 * HeartbeatManager. The static timeStamp, shared by all instances, limits register and login
 * feedback to once a day.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.connect.RequestQueue;
import com.weltetia.cloud.jdpush.constant.Constants;
import com.weltetia.cloud.jdpush.entity.Call;
import com.weltetia.cloud.jdpush.jsonformat.AppMsgFormat;
import com.weltetia.cloud.jdpush.jsonformat.JmpMsgProtocol;
import com.weltetia.cloud.jdpush.jsonformat.WithinMsgFormat;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.RegisterIdManger;
import com.weltetia.cloud.jdpush.util.SPUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JMPMsgParse {
    private static final String TAG = JMPMsgParse.class.getSimpleName();

    /**
     * An empty msg or an empty or missing opcode is ignored, as is any opcode other than SMSG, OK
     * or ERR; malformed JSON throws JSONException to the caller.
     */
    public void parseJson(Context context, String msg) throws JSONException{
        Log.d(TAG, "parse jmpMsg, msg:" + msg);
        if(TextUtils.isEmpty(msg))
            return;
        JSONObject parser = new JSONObject(msg);
        String opcoeFlag = null;
        if(parser.has(Constants.JMPMsg.JSON_KEY_OPCODE_KEY))
            opcoeFlag = parser.getString(Constants.JMPMsg.JSON_KEY_OPCODE_KEY);
        if(!TextUtils.isEmpty(opcoeFlag)){
            if(Constants.MsgType.JD_CLOUD_OPCODE_SMSG_VALUE.equals(opcoeFlag)){

                // Passes the raw string, not the parsed object; any exception from
                // MessageControlor is caught here, so one bad push message does not reach the
                // caller.
                OpcodeManager_SMSG(context, msg);
            }else if(Constants.MsgType.JD_CLOUD_OPCODE_OK_VALUE.equals(opcoeFlag)){

                opcodeManager_OK(context, parser);
            }else if(Constants.MsgType.JD_CLOUD_OPCODE_ERROR_VALUE.equals(opcoeFlag)){

                OpcodeManager_ERR(context, parser);
            }
        }
    }

    public enum Action{
        snycAppInfo,
        receiverMsg
    }

    private void OpcodeManager_SMSG(Context context, String msg){
        Log.d(TAG, "JMP msg opcoede is SMSG");
          try {
            new MessageControlor().messageManager(context, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A response with no reqid, or with a reqid that has no pending Call, is dropped. peek leaves
     * the Call queued during dispatch, and discard runs after it.
     */
    private  void opcodeManager_OK(Context context,  JSONObject parser)throws JSONException{
        Log.d(TAG, "JMP msg opcoede is OK");
        if(parser.has(Constants.JMPMsg.JSON_KEY_REQ_ID)) {
            String reqID = parser.getString(Constants.JMPMsg.JSON_KEY_REQ_ID);
            Call call = RequestQueue.peek(reqID);
            if (call == null)
                return;
             if (Constants.MsgType.JD_CLOUD_OPCODE_LOGIN_VALUE.equals(call.getOpType())) {
                loginOrRegistManager(context, parser, false);
            } else if (Constants.MsgType.JD_CLOUD_OPCODE_REGISTER_VALUE.equals(call.getOpType())) {
                loginOrRegistManager(context, parser, true);
            } else if (Constants.MsgType.JD_CLOUD_OPCODE_ATAG_VALUE.equals(call.getOpType())) {
                addTagSuccess(context, parser);
            } else if (Constants.MsgType.JD_CLOUD_OPCODE_RTAG_VALUE.equals(call.getOpType())) {
                removeTagSuccess(context, parser);
            } else if (Constants.MsgType.JD_CLOUD_OPCODE_BPID.equals(call.getOpType())) {
                bundlPidSuccess(context, parser);
            }else if (Constants.MsgType.JD_CLOUD_OPCODE_STOP.equals(call.getOpType())) {
                 stopPidPushSuccess(context, parser);
             }else if (Constants.MsgType.JD_CLOUD_OPCODE_RTAP.equals(call.getOpType())) {
                restartPidPushSuccess(context, parser);
             }else if (Constants.MsgType.JD_CLOUD_OPCODE_STAD.equals(call.getOpType())) {
                 stopAidPushSuccess(context, parser);
             }else if (Constants.MsgType.JD_CLOUD_OPCODE_RTAD.equals(call.getOpType())) {
                 restartAidPushSuccess(context, parser);
             }
            // Runs for every matched op type, including those with no branch, so each answered
            // request leaves the queue.
            RequestQueue.discard(reqID);
        }
    }

    private void restartAidPushSuccess(Context context, JSONObject parser) {
        /** 恢复AID推送操作*/

    }

    private void stopAidPushSuccess(Context context, JSONObject parser) {
        /** 停止AID推送操作*/

    }

    private void restartPidPushSuccess(Context context, JSONObject parser) {
        /** 恢复PID推送操作成功*/


    }

    /**
     * Clearing the stored PID stops sendBundlPidMsg from rebinding after the next login.
     */
    private void stopPidPushSuccess(Context context, JSONObject parser) {
         Log.d(TAG, "stopPidPushSuccess is OK");
         SPUtil.putString(context, Constants.DataKey.JD_CLOUD_PID, "");
         String sendMsg = new AppMsgFormat().getStopPidPushSuccessMsg();
         sendMsgToApp(context, sendMsg);
     }

    private void bundlPidSuccess(Context context, JSONObject parser) {
        Log.d(TAG, "bundlPidSuccess is OK");

        // The PID is stored only if the response includes one; a bad value is logged, and the app
        // still gets the success message.
        if (parser.has(Constants.JMPMsg.JSON_KEY_PID)) {
            try {
                String pid = parser.getString(Constants.JMPMsg.JSON_KEY_PID);
               SPUtil.putString(context, "pid", pid);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        String sendMsg = new AppMsgFormat().getBundlPidSuccessMsg();
        sendMsgToApp(context, sendMsg);
    }


    /**
     * A missing or unmatched reqid is ignored. Login and register errors are discarded without
     * notice, and tag errors go to the app with the "err" text, or with null if the field is
     * absent.
     */
    private void OpcodeManager_ERR(Context context, JSONObject parser)throws JSONException{
        Log.d(TAG, "JMP msg opcoede is ERR");
        if (parser.has(Constants.JMPMsg.JSON_KEY_REQ_ID)) {
            String reqID = parser.getString(Constants.JMPMsg.JSON_KEY_REQ_ID);
            Call call = RequestQueue.peek(reqID);
            if (call == null)
                return;
            String errMsg = null;
            if (parser.has(Constants.JMPMsg.JSON_KEY_ERROR_KEY))
                errMsg = parser.getString(Constants.JMPMsg.JSON_KEY_ERROR_KEY);
            if (Constants.MsgType.JD_CLOUD_OPCODE_LOGIN_VALUE.equals(call.getOpType()) || Constants.MsgType.JD_CLOUD_OPCODE_REGISTER_VALUE.equals(call.getOpType())) {
                //登录或注册失败时不做处理
            } else if (Constants.MsgType.JD_CLOUD_OPCODE_ATAG_VALUE.equals(call.getOpType())) {
                String sendMsg = new AppMsgFormat().getAddTagErrMsg(errMsg);
                sendMsgToApp(context, sendMsg);
            } else if (Constants.MsgType.JD_CLOUD_OPCODE_RTAG_VALUE.equals(call.getOpType())) {
                String sendMsg = new AppMsgFormat().getRemoveTagErrMsg(errMsg);
                sendMsgToApp(context, sendMsg);
            }
            RequestQueue.discard(reqID);
        }
    }

    private  void removeTagSuccess(Context context, JSONObject parser){
        Log.d(TAG, "removeTagSuccess is OK");
        // Drops the pending remove-tag request in TagManager before telling the app it succeeded.
        TagManager.removeRemoveTagReq();
        String sendMsg = new AppMsgFormat().getRemoveTagSuccessMsg();
        sendMsgToApp(context, sendMsg);
    }

    private  void addTagSuccess(Context context, JSONObject parser){
        Log.d(TAG, "addTagSuccess is OK");
        TagManager.removeAddTagReq();
        String sendMsg = new AppMsgFormat().getAddTagSuccessMsg();
        sendMsgToApp(context, sendMsg);
    }
    /**
     * The initial -100,000 ms makes the first success pass the check. The window is 1000*60*60*24
     * = 86,400,000 ms; one field serves both branches, so a register at time t suppresses a login
     * feedback at t + 1 hour.
     */
    private static long timeStamp = -100*1000;
    /**
     * flag is true for a register response and false for a login response.
     */
    private void loginOrRegistManager(Context context, JSONObject parser,boolean flag)throws JSONException{
        Log.d(TAG, "loginOrRegistManager() isRegister " + flag);
        if(parser.has(Constants.JMPMsg.JSON_KEY_REGISTER_ID_KEY)){
            String rid = parser.getString(Constants.JMPMsg.JSON_KEY_REGISTER_ID_KEY);
            Log.d(TAG, "loginOrRegistManager() rid:" + rid);
            if(rid != null){
                if(flag){
                    String sendMsg = new AppMsgFormat().getRegisteSuccessJson(context,rid.toString());
                    // The registration id is saved on every register success, even when the app
                    // broadcast is suppressed.
                    RegisterIdManger.SaveRegisterId(context, rid);
                    long tempTimstamp = System.currentTimeMillis();
                   if (tempTimstamp - timeStamp > 1000*60*60*24) {
                        sendMsgToApp(context, sendMsg);
                       timeStamp = tempTimstamp;
                   }
                }else {
                        long tempTimstamp = System.currentTimeMillis();
                       if (tempTimstamp - timeStamp > 1000*60*60*24) {
                           LoginFeedback.checkReqid(context,parser);
                           timeStamp = tempTimstamp;
                       }

                }
                // Not throttled; it runs on every success that carries a rid.
                sendBundlPidMsg(context);
            }
        }
        // The app counts as hosting the push service only when the stored package equals its own.
        String packageName = SPUtil.getString(context, Constants.SDKMsg.JD_CLOUD_SERVIC_PACKAGENAME, "");

        if(CommonUtil.getPackageName(context).equals(packageName)){
            Log.d(TAG, "CommonUtil.getPackageName(context).equals(packageName) is true");
            String sendMsg = new WithinMsgFormat().getNotifyOtherLogin(context);
            // Tells the other apps that share the service that a login happened, and then starts
            // the heartbeat alarm.
            SendBroadcastUtil.sendBroadcastMsg(context, Constants.PushAction.ACTION_SEND_TO_SDK_RECEIVER, sendMsg, null);
            HeartbeatManager.openOrCloseHeartBeat(context, true);
        }
    }


    /**
     * Does nothing unless a PID is stored; the target package comes from the stored service
     * package name.
     */
    private void sendBundlPidMsg(Context context) {
        if (!TextUtils.isEmpty(SPUtil.getString(context, Constants.DataKey.JD_CLOUD_PID, ""))) {
            String sendMsg = JmpMsgProtocol.getBundlePIDJson(context);
            String servicePackageName = SPUtil.getString(context, Constants.SDKMsg.JD_CLOUD_SERVIC_PACKAGENAME, "");
            SendBroadcastUtil.sendBroadcastMsg(context, Constants.PushAction.ACTION_SEND_MSG_TO_SERVICE, sendMsg, servicePackageName);
        }
    }

    /**
     * Broadcasts to the app's own package with a fixed action string that is not in
     * Constants.PushAction.
     */
    private void sendMsgToApp(Context context,String sendMsg){
        SendBroadcastUtil.sendBroadcastMsg(context,"com.weltetia.cloud.push.app.msg.receiver.action",sendMsg,CommonUtil.getPackageName(context));

    }

}
