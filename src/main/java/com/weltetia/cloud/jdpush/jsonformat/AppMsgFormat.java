/*
 * Builds the JSON strings that carry results to the app side, each tagged with a numeric "action"
 * code: push payloads, the registration id, notification extras, and the outcomes of tag and pid
 * operations. Every method creates a fresh JSONObject, fills it and returns its text, so instances
 * hold no state and calls can come in any order. If any put throws, the exception is swallowed and
 * the method returns null, so callers must handle a null result.
 */
package com.weltetia.cloud.jdpush.jsonformat;

import android.content.Context;

import org.json.JSONObject;

public class AppMsgFormat {

	/**
	 * Wraps the message body as a string under "data" with action 8; a null content leaves the key
	 * out, because JSONObject.put with a null value removes the mapping.
	 */
	public String getPushMessageJson(Context context, String content) {
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 8);
			retJsonObject.put("data", content);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
	}

	public String getRegisteSuccessJson(Context context, String content) {
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject
					.put("action", 9);
			retJsonObject.put("registId", content);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;

	}

	/**
	 * The notification fields go in as plain strings, so extra data that is already JSON text ends
	 * up as an escaped string inside "extra", not as a nested object.
	 */
	public String getNotificationExtraBundle(String data, String title,
			String content) {
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action",
					10);
			retJsonObject.put("extra", data);
			retJsonObject.put("title", title);
			retJsonObject.put("content", content);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;

	}

	/**
	 * Tag failures share action 11 and are told apart by errActionType, which reuses the success
	 * action of the matching operation: 12 for adding here, 13 for removing below.
	 */
	public String getAddTagErrMsg(String errMsg){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 11);
			retJsonObject.put("err_msg", errMsg);
			retJsonObject.put("errActionType", 12);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
	}
	
	public String getRemoveTagErrMsg(String errMsg){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 11);
			retJsonObject.put("err_msg", errMsg);
			retJsonObject.put("errActionType", 13);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
	}
	
	public String getAddTagSuccessMsg(){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 12);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
		
	}
	
	public String getRemoveTagSuccessMsg(){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 13);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
		
	}
	
	/**
	 * Pid confirmations carry only an action code: 15 here for stopping, and 14 below for binding.
	 */
	public String getStopPidPushSuccessMsg(){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 15);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
		
	}
	
	
	public String getBundlPidSuccessMsg(){
		String retString = null;
		JSONObject retJsonObject;
		try {
			retJsonObject = new JSONObject();
			retJsonObject.put("action", 14);
			retString = retJsonObject.toString();
		} catch (Exception e) {

		}
		return retString;
		
	}
	
}
