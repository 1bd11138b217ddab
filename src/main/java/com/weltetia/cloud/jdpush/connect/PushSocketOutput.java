/*
 * Writes outgoing messages to the socket owned by PushSocket as length-prefixed frames, then
 * reports each outcome to the app that sent it. sendMsg writes first and then calls afterSend.
 * afterSend looks up the message's "aid" among stored push apps and broadcasts a success or
 * failure JSON to that app's package. With no socket, it asks PushSocket to connect and reports
 * failure.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.Context;

import com.weltetia.cloud.jdpush.db.PushAppDbUtil;
import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.jsonformat.WithinMsgFormat;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.JdPushLog;
import com.weltetia.cloud.jdpush.util.NumberUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSocketOutput {
	private static PushSocketOutput mPushSocketOutput;
	private final String TAG = PushSocketOutput.class.getSimpleName();

	private PushSocketOutput() {

	}

	public static PushSocketOutput getInstants() {
		if (mPushSocketOutput == null) {
			mPushSocketOutput = new PushSocketOutput();
		}
		return mPushSocketOutput;
	}

	/**
	 * Synchronized on the singleton so one frame is written completely before the next one starts.
	 */
	public synchronized boolean sendMsg(Context context, String msg) {
		boolean isSuccessful = sendJMPMsg(context, msg);
		JdPushLog.PrintLog("1", msg + "   is successful" + isSuccessful);
		afterSend(context, isSuccessful, msg);

		return isSuccessful;
	}

	/**
	 * Send the command to JMP connect server
	 * 
	 * @param msg
	 */
	private synchronized boolean sendJMPMsg(Context context, String msg) {
		boolean _result = false;
		// A null context returns false without touching the socket.
		if (context == null) {
			Log.d(TAG, "Send message to JMP: context = " + context);
			return _result;
		}
		OutputStream out = null;
		Socket socket = PushSocket.getInstance().getSocket();
		try {
			if (socket != null) {
				out = socket.getOutputStream();

				Log.i(TAG, "Send message to JMP: msg = " + msg);
				// The header holds the message's byte count, not its character count. Example:
				// "abc" is written as a header for 3 followed by 3 bytes, which matches what
				// PushSocket.readData expects.
				out.write(NumberUtil.getByteArray(msg.getBytes().length));
				out.write(msg.getBytes());
				out.flush();
				_result = true;
				Log.i(TAG, "Succeed to send request!");
			} else {
				Log.d(TAG, "Send message to JMP: socket = " + socket);
				// The message is not kept for later; it is reported as failed while the
				// reconnection starts.
				PushSocket.getInstance().connect(context);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
			}
			try {
				// Closing the socket also makes PushSocket's blocking read fail, so its loop
				// reconnects.
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return _result;
	};

	public void afterSend(Context context, boolean isSuccessful, String msg) {
		JSONObject parser;
		try {
			parser = new JSONObject(msg);

			// A message without "aid", or whose aid matches no stored app, gets no outcome
			// broadcast.
			if (parser.has("aid")) {
				String aid = parser.getString("aid");
				PushAppDbUtil mPushAppDbUtil = new PushAppDbUtil(context);
				PushApp pushApp = mPushAppDbUtil.findAppByAppid(aid);
				if (pushApp != null) {
					String packageName = pushApp.getPackageName();
					if (isSuccessful) {
						WithinMsgFormat mWithinMsgFormat = new WithinMsgFormat();
						String extraMsg = mWithinMsgFormat
								.getMsgSendSuccessJson(msg);

						SendBroadcastUtil
								.sendBroadcastMsg(context,
										"com.weltetia.cloud.push.msg.sendtosdkreceiver.action",
										extraMsg,
										packageName);
					} else {
						WithinMsgFormat mWithinMsgFormat = new WithinMsgFormat();
						String sendMsg = mWithinMsgFormat
								.getMsgSendFailedJson(msg);
						Log.d(TAG, "SendMsgThread sendmsg:" + sendMsg);
						SendBroadcastUtil.sendBroadcastMsg(context,
								"com.weltetia.cloud.push.msg.sendtosdkreceiver.action", sendMsg, packageName);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
