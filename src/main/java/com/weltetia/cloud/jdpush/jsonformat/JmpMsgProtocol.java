/*
 * Produces the command strings for the push server, each keyed by a short opcode under "o" and
 * most stamped with the app id from CommonUtil. Building a command is not pure: addRequestID draws
 * a fresh id from CommonUtil.nextUniqueId, writes it as "reqid" and queues a Call holding the
 * opcode and that id in RequestQueue, and the login command also hands its text to LoginFeedback.
 * Each call therefore records a pending request whether or not the returned string is ever sent.
 * JSON failures are printed and the method returns null; the heartbeat is the one command without
 * a request id.
 */
package com.weltetia.cloud.jdpush.jsonformat;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.connect.RequestQueue;
import com.weltetia.cloud.jdpush.datahandle.LoginFeedback;
import com.weltetia.cloud.jdpush.entity.Call;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.RegisterIdManger;
import com.weltetia.cloud.jdpush.util.SPUtil;
import com.weltetia.cloud.jdpush.util.UUIDUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务端发送的消息，都使用该类生成
 */
public class JmpMsgProtocol {
	/**
	 * 日志文件标记
	 */
	private static final String TAG = JmpMsgProtocol.class.getSimpleName();

	public static final int ADD_TAG = 888;

	/**
	 * 生成消息接收反馈命令
	 */
	public static String getReceiptJson(Context context, String msgId) {
		// The acknowledgement goes through the same request-id path with opcode FIN, so each
		// receipt also leaves a Call in RequestQueue, and it carries the given message id under
		// "mid".
		Log.d(TAG, "getReceiptJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);
			retJsonObject.put("o", "FIN");
			addRequestID("FIN", retJsonObject);
			retJsonObject.put("mid", msgId);
			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	/**
	 * 生成登录和注册命令 如果是第一次登录，则生成regist命令，否则生成login命令
	 */
	public static String getLoginOrRegistJson(Context context) {

		// An empty or null id from RegisterIdManger leads to the REGX command; any stored id leads
		// to LOGN.
		String registId = RegisterIdManger.GetRegisterId(context);
		if (TextUtils.isEmpty(registId)) {
			return getRegistJson(context);
		} else {
			return getLoginJson(context);
		}
	}

	/**
	 * 生成登录和注册命令 如果本地保存的registId与传入的相同，则生成login命令，否则生成regist命令
	 */
	public static String getLoginOrRegistJson(Context context, String newRegistId) {

		// Only an exact match with the id saved under jd_push_registId gives LOGN; a null
		// newRegistId, or any id that differs from the stored one, falls to REGX.
		String oldRegistId = SPUtil.getString(context,
				"jd_push_registId", "");
		if (oldRegistId.equals(newRegistId)) {
			return getLoginJson(context);
		} else {
			return getRegistJson(context);
		}
	}

	/**
	 * 生成注册命令
	 */
	private static String getRegistJson(Context context) {
		Log.d(TAG, "getLoginOrRegistJson,getRegistJson");
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);
			retJsonObject.put("o", "REGX");
			// The request id is queued before the uuid lookup, so if a later step throws, the Call
			// stays in RequestQueue while the method returns null; non-JSON exceptions are
			// swallowed here as well.
			addRequestID("REGX", retJsonObject);
			String iuv = UUIDUtil.getUUID(context);

			Log.d(TAG, "register uuid ==" + iuv);
			// Without a uuid the fields "ct" and "uv" are left out entirely rather than sent
			// empty; "v" below is added either way.
			if (!TextUtils.isEmpty(iuv)) {
				retJsonObject.put("ct", iuv);
				retJsonObject.put("uv", "2.1");
			}

			retJsonObject.put("v", "2.3");
			return retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 生成登录命令
	 */
	private static String getLoginJson(Context context) {
		Log.d(TAG, "getLoginOrRegistJson,getLoginJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);
			retJsonObject.put("o", "LOGN");
			addRequestID("LOGN", retJsonObject);
			// Reads the registration id straight from shared preferences, defaulting to an empty
			// string, rather than through RegisterIdManger as the first overload does.
			String registId = SPUtil.getString(context, "jd_push_registId", "");
			retJsonObject.put("rid", registId);
			retJsonObject.put("v", "2.3");
			// The login text is handed to LoginFeedback before it is returned, so building a login
			// message records it there even if the caller never sends it.
			LoginFeedback.put(retJsonObject.toString());
			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	/**
	 * 生成心跳包命令
	 */
	public static String getHeartbeatJson(Context context) {
		Log.d(TAG, "getHeartbeatJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			// The heartbeat carries only the opcode, with no app id or request id, so it never
			// adds to RequestQueue.
			retJsonObject.put("o", "PI");
			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	/**
	 * 生成添加标签命令
	 */
	public static String getAddTagJson(Context context, String tag) {
		Log.d(TAG, "getAddTagJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("o", "ATAG");
			addRequestID("ATAG", retJsonObject);
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);
			// The tag argument is sent as one string under "tags"; any list format inside it is
			// left to the caller.
			retJsonObject.put("tags", tag);
			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	/**
	 * 生成删除标签命令
	 */
	public static String getRemoveTagJson(Context context, String tag) {
		Log.d(TAG, "getRemoveTagJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("o", "RTAG");
			addRequestID("RTAG", retJsonObject);
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);
			retJsonObject.put("tags", tag);
			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	public static String getBundlePIDJson(Context context) {
		Log.d(TAG, "getRemoveTagJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("o", "BPID");
			addRequestID("BPID", retJsonObject);
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);
			// Binding sends the pid saved under push_sdk_pid, or an empty string when none is
			// stored.
			String pid = SPUtil.getString(context, "push_sdk_pid", "");
			retJsonObject.put("pid", pid);

			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	public static String getStopPidPushJson(Context context, String pid) {
		Log.d(TAG, "getRemoveTagJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("o", "STOP");
			addRequestID("STOP", retJsonObject);

			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);

			// Unlike bind and restart, stopping sends the pid passed in rather than the stored
			// one.
			retJsonObject.put("pid", pid);

			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	public static String getRestartPidPushJson(Context context) {
		Log.d(TAG, "getRemoveTagJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("o", "RTAP");
			addRequestID("RTAP", retJsonObject);
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);

			String pid = SPUtil.getString(context, "push_sdk_pid", "");
			retJsonObject.put("pid", pid);

			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	/**
	 * The app-level stop and restart commands, STAD and RTAD, send only the app id and request id,
	 * with no pid.
	 */
	public static String getStopAidPushJson(Context context) {
		Log.d(TAG, "getRemoveTagJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("o", "STAD");
			addRequestID("STAD", retJsonObject);
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);

			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	public static String getRestartAidPushJson(Context context) {
		Log.d(TAG, "getRemoveTagJson");
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("o", "RTAD");
			addRequestID("RTAD", retJsonObject);
			String appId = CommonUtil.getAppID(context);
			retJsonObject.put("aid", appId);

			retString = retJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	/**
	 * The id is put into the message before the Call is queued, so if the put throws, nothing is
	 * added to RequestQueue.
	 */
	private static void addRequestID(String format, JSONObject json)
			throws JSONException {
		String requestID = CommonUtil.nextUniqueId();
		json.put("reqid", requestID);
		Call call = new Call(format, requestID);
		RequestQueue.put(call);
	}
}
