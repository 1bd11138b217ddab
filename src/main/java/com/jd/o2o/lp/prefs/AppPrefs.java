/*
 * Gives typed read and write access to one preference store named by PREFS_NAME through BasePrefs,
 * covering the user list, cookie, config info, version, flags, push and message ids, a key string,
 * the current user name and token, and the logout status. Each call to get builds a fresh
 * instance, so nothing is held between calls beyond what BasePrefs stores. The token is saved
 * under a key equal to the current user name, so setCurrentUserName has to run first for the token
 * to land under that user. Last send times and last message ids are kept per id as one JSON array
 * string per key, read and rewritten whole on every set.
 */
package com.jd.o2o.lp.prefs;

import android.content.Context;

import cn.zenrorio.saf.prefs.BasePrefs;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.User;

import java.util.List;

public class AppPrefs extends BasePrefs
{
	/**
	 * Every key below lives in this one store.
	 */
	private static final String PREFS_NAME = "UserPrefs";

	private static final String USER_LIST = "user_list";

	private static final String COOKIE = "cookie";
	
	private static final String CFG_INFO = "cfg_info";

	private static final String LAST_VERSION = "last_version";
	
	private static final String BUILD_MODE = "build_mode";
	
	private static final String NEED_PUSH = "need_push";
	
	private static final String RSA_PUBLIC_KEY = "rsa_public_key";
		
	private static final String CURRENT_USERNAME = "user_name";

	private static final String LAST_PUSHMESSAGE_ID = "last_pushmessage_id";
	
	private static final String MAXMSGSENDTIME = "lastSendTime";
	
	/**
	 * Not a key: the value getLastSendTime returns when nothing is stored for an id.
	 */
	private static final String BEGIN_TIME = "19700101000000";
	
	private static final String MAXMESSAGEID = "lastMessageId";
	
	private static final String LOGOUT_STATUS = "logout_status"; 
	
	/**
	 * Private, so callers go through get.
	 */
	private AppPrefs(Context c)
	{
		super(c, PREFS_NAME);
	}

	public static AppPrefs get(Context c)
	{
		return new AppPrefs(c);
	}

	/**
	 * The cast does not check the element type of whatever getObject returns.
	 */
	public List<User> getUserList()
	{
		return (List<User>) getObject(USER_LIST);
	}

	public void setUserList(List<User> lists)
	{
		putObject(USER_LIST, lists);
	}
	

	/**
	 * Defaults to null, unlike the string getters below, which default to "".
	 */
	public String getLastVersion()
	{
		return getString(LAST_VERSION, null);
	}

	public void setLastVersion(String v)
	{
		putString(LAST_VERSION, v);
	}
	
	public CfgInfoResponse getCFGInfo(){
		return (CfgInfoResponse) getObject(CFG_INFO);
	}
	
	public void setCFGInfo(CfgInfoResponse cfg_info){
		putObject(CFG_INFO, cfg_info);
	}

	public boolean getBuildMode()
	{
		return getBoolean(BUILD_MODE, false);
	}

	public void setBuildMode(boolean mode)
	{
		putBoolean(BUILD_MODE, mode);
	}
	
	/**
	 * Defaults to true until setNeedPush is first called.
	 */
	public boolean isNeedPush()
	{
		return getBoolean(NEED_PUSH, true);
	}
	
	public void setNeedPush(boolean need){
		putBoolean(NEED_PUSH, need);
	}
	
	public long getLastPushMessageId(){
		return getLong(LAST_PUSHMESSAGE_ID, 0);
	}
	
	public void setLastPushMessageId(long lastPushMessageId){
		putLong(LAST_PUSHMESSAGE_ID, lastPushMessageId);
	}
	
	public String getRsaPublicKye(){
		return getString(RSA_PUBLIC_KEY, "");
	}

	public void setRsaPublicKye(String rsaPublicKye){
		putString(RSA_PUBLIC_KEY, rsaPublicKye);
	}
	
	public String getCookie(){
		return getString(COOKIE, "");
	}
	
	public void setCookie(String cookie){
		putString(COOKIE, cookie);
	}
	
	public void setCurrentUserName(String userName){
		putString(CURRENT_USERNAME, userName);
	}

	public String getCurrentUserName(){
		return getString(CURRENT_USERNAME, "");
	}
	
	/**
	 * The key is the current user name, so each user name keeps its own token and switching users
	 * switches which token is read and written.
	 */
	public void setUserToken(String userToken){
		putString(getCurrentUserName(), userToken);
	}
	
	public String getUserToken(){
		return getString(getCurrentUserName(), "");
	}
	
	// Stored as a JSON array of {id, lastSendTime}; an existing entry for the id is replaced
	public void setLastSendTime(String id, String lastSendTime){
		JSONObject blankJson = new JSONObject();
		// A blank stored value means no entries yet, so a new array is created below instead of
		// parsing.
		String sendTimeJsonStr = getString(MAXMSGSENDTIME, "");
		JSONArray sendTimeJsonArr = null;
		if(StringUtils.isNotBlank(sendTimeJsonStr)){
			sendTimeJsonArr = JSON.parseArray(sendTimeJsonStr);
			for(int i = 0; i < sendTimeJsonArr.size(); i++){
				// id must be non-null, since equals is called on it.
				if(id.equals(sendTimeJsonArr.getJSONObject(i).getString("id"))){
					sendTimeJsonArr.remove(i);
				}
			}
		}
		if(sendTimeJsonArr == null){
			sendTimeJsonArr = new JSONArray();
		}
		
		blankJson.put("id", id);
		blankJson.put("lastSendTime", lastSendTime);
		sendTimeJsonArr.add(blankJson);
		// The whole array is written back; for example, with nothing stored, setLastSendTime("a",
		// "t1") stores a one-entry array holding id "a" and lastSendTime "t1".
		putString(MAXMSGSENDTIME, sendTimeJsonArr.toJSONString());
	}
	
	/**
	 * Scans the entries in order and returns the first whose id matches; returns BEGIN_TIME when
	 * the store is blank or no entry matches.
	 */
	public String getLastSendTime(String id){
		String sendTimeJsonStr = getString(MAXMSGSENDTIME, "");
		if(StringUtils.isNotBlank(sendTimeJsonStr)){
			JSONArray sendTimeJsonArr = JSON.parseArray(sendTimeJsonStr);
			for(int i = 0; i < sendTimeJsonArr.size(); i++){
				JSONObject sendTimeJsonObj = sendTimeJsonArr.getJSONObject(i);
				if(id.equals(sendTimeJsonObj.getString("id"))){
					return sendTimeJsonObj.getString("lastSendTime");
				}
			}
		}
		return BEGIN_TIME;
	}
	
	// Stored as a JSON array of {id, lastMessageId}; an existing entry for the id is replaced
	public void setLastMessageId(String id, String lastMessageId){
		JSONObject blankJson = new JSONObject();
		// Same read, replace and append steps as setLastSendTime, keyed under MAXMESSAGEID with
		// the field lastMessageId.
		String lastMessageJsonStr = getString(MAXMESSAGEID, "");
		JSONArray lastMessageJsonArr = null;
		if(StringUtils.isNotBlank(lastMessageJsonStr)){
			lastMessageJsonArr = JSON.parseArray(lastMessageJsonStr);
			for(int i = 0; i < lastMessageJsonArr.size(); i++){
				if(id.equals(lastMessageJsonArr.getJSONObject(i).getString("id"))){
					lastMessageJsonArr.remove(i);
				}
			}
		}
		if(lastMessageJsonArr == null){
			lastMessageJsonArr = new JSONArray();
		}
		
		blankJson.put("id", id);
		blankJson.put("lastMessageId", lastMessageId);
		lastMessageJsonArr.add(blankJson);
		putString(MAXMESSAGEID, lastMessageJsonArr.toJSONString());
	}
	
	/**
	 * Returns the string "0" when nothing is stored for the id.
	 */
	public String getLastMessageId(String id){
		String lastMessageJsonStr = getString(MAXMESSAGEID, "");
		if(StringUtils.isNotBlank(lastMessageJsonStr)){
			JSONArray lastMessageJsonArr = JSON.parseArray(lastMessageJsonStr);
			for(int i = 0; i < lastMessageJsonArr.size(); i++){
				JSONObject sendTimeJsonObj = lastMessageJsonArr.getJSONObject(i);
				if(id.equals(sendTimeJsonObj.getString("id"))){
					return sendTimeJsonObj.getString("lastMessageId");
				}
			}
		}
		return "0";
	}
	
	public void setLogoutStatus(int status){
		putInt(LOGOUT_STATUS, status);
	}
	
	public int getLogoutStatus(){
		// Any exception thrown by getInt is turned into 0, the same value returned when the key is
		// absent.
		try {
			return getInt(LOGOUT_STATUS, 0);
		} catch (Exception e) {
			return 0;
		}
	}

}
