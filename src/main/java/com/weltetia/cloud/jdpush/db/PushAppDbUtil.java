/*
 * Reads and writes app records in the jd_push_app table of jd_push.db, keyed by the appid column.
 * Public methods open the inherited mDatabase, call private helpers that use that handle directly,
 * then close it; the helpers assume it is already open. updateItem replaces rather than edits:
 * rows with the same appid are deleted and a fresh row is inserted. readPushApp turns cursor rows
 * into PushApp objects, and most failures are swallowed, giving null or leaving the table
 * unchanged.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

public class PushAppDbUtil extends BaseDBUtil{
	private static final String TAG = PushAppDbUtil.class.getSimpleName();
	/**
	 * Run by JDPushDBHelper.onCreate; the column names here must match the KEY_ constants below.
	 */
	public static final String CREATE_TABLE_PUSH_APP = "CREATE TABLE IF NOT EXISTS jd_push_app(id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,packeage VARCHAR,appid VARCHAR,registed VARCHAR,rid VARCHAR,sceretkey VARCHAR,del BOOLEAN,createTime VARCHAR,updateTime VARCHAR)";
	public static final String DROP_TABLE_PUSH_APP = "drop table if exist jd_push_app";
	private static final String TABLE_NAME="jd_push_app";
	
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PACKAGE = "packeage";
	private static final String KEY_APPID = "appid";
	private static final String KEY_ISREGISTED = "registed";
	private static final String KEY_RID = "rid";
	private static final String KEY_SECRETKEY = "sceretkey";
	private static final String KEY_DEL = "del";
	private static final String KEY_CREATETIME = "createTime";
	private static final String KEY_UPDATETIME = "updateTime";
	
	public PushAppDbUtil(Context context) {
		super(context);
	}
	/**
	 * Reads only the first row, returning null for an empty cursor or a read error.
	 */
	private synchronized PushApp getPushApp(Cursor cursor){
		PushApp pushApp = null;
		 if (cursor != null) {
	            try {
	            	if (cursor.moveToFirst()) {
	            		pushApp = readPushApp(cursor);
	            	}
	            } catch (Exception e) {
	            	pushApp = null;
	            }
	        }
		
		return pushApp;
	}
	// Reads the row at the cursor's current position.
	private PushApp readPushApp(Cursor cursor){
		PushApp pushApp;
		try {
			pushApp = new PushApp();
			// The appid column is read into the app key; name, id, createTime and updateTime are
			// not read back.
			pushApp.setAppkey(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
			// Booleans are stored as 1/0, so the flag is read back as an int.
			pushApp.setRegisted(cursor.getInt(cursor.getColumnIndex(KEY_ISREGISTED)) != 0);
			pushApp.setPackageName(cursor.getString(cursor.getColumnIndex(KEY_PACKAGE)));
			// Same here: the stored 1/0 value is read as an int.
			pushApp.setDel(cursor.getInt(cursor.getColumnIndex(KEY_DEL)) != 0);
			pushApp.setSceretkey(cursor.getString(cursor.getColumnIndex(KEY_SECRETKEY)));
			pushApp.setRid(cursor.getString(cursor.getColumnIndex(KEY_RID)));
		} catch (Exception e) {
			pushApp = null;
		}
		return pushApp;
	}
	private synchronized ContentValues getContentValues(PushApp pushApp){
		ContentValues values = new ContentValues();
		values.put(KEY_APPID, pushApp.getAppkey());
		values.put(KEY_PACKAGE, pushApp.getPackageName());
		values.put(KEY_ISREGISTED, pushApp.isRegisted());
		values.put(KEY_CREATETIME, pushApp.getCreateTime());
		values.put(KEY_DEL, pushApp.isDel());
		values.put(KEY_RID, pushApp.getRid());
		values.put(KEY_SECRETKEY, pushApp.getSceretkey());
		values.put(KEY_UPDATETIME, pushApp.getUpdateTime());
		values.put(KEY_NAME, pushApp.getAppName());
		return values;
	}
	private void add(ContentValues values){
		// Needs mDatabase already open; the insert result is ignored.
		mDatabase.insert(TABLE_NAME, null, values);
	}
	private synchronized void del(String appid){
		String where = KEY_APPID + "=?";
		String[] args = {appid};
		mDatabase.delete(TABLE_NAME, where,args);
	}
	private synchronized void update(PushApp pushApp){
		try {
			if(pushApp == null) return;
			// Delete then insert, not in a transaction, so repeated updates leave one row per
			// appid, each time with a new id.
			if(appExists(pushApp.getAppkey()))
				del(pushApp.getAppkey());
			add(getContentValues(pushApp));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	private synchronized PushApp findApp(String appid){
		String where = KEY_APPID + "=?";
		String[] args = {appid};
		// The query is not guarded here; exceptions reach the caller, and appExists catches them.
		Cursor cursor = mDatabase.query(TABLE_NAME, null, where, args, null, null, null);
		PushApp pushApp = getPushApp(cursor);
		try {
			cursor.close();
		} catch (Exception e) {
		}
		return pushApp;
		
	}
	private synchronized boolean appExists(String appid){
		try {
			// Any error during lookup counts as absent.
			PushApp item = findApp(appid);
			return item != null;
		} catch (Exception e) {
		}
		return false;
	}
	
	public synchronized boolean exists(String appid){
		openReadableDB();
		boolean result = appExists(appid);
		closeDB();
		return result;
		
	}
	public synchronized PushApp findAppByAppid(String appid){
		openReadableDB();
		PushApp pushApp = findApp(appid);
		closeDB();
		return pushApp;
	}
	
	public synchronized List<PushApp> findAllPushApp(){
		List<PushApp> pushApps = null;
		try {
			pushApps = new ArrayList<PushApp>();
			openReadableDB();
			Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);
			// moveToNext from the start position visits every row; a row that fails to read is
			// added as a null element.
			while(cursor != null && cursor.moveToNext()){
				PushApp pushApp = readPushApp(cursor);
				pushApps.add(pushApp);
			}
			cursor.close();
			closeDB();
			
		} catch (Exception e) {
			// Any failure returns null rather than a partial list.
			pushApps = null;
		}
		return pushApps;
		
	}
	
	public synchronized void addItem(PushApp pushApp){
		// Inserts without checking for the appid, so repeating it leaves duplicate rows;
		// updateItem avoids that.
		if(pushApp == null) return;
		
		try {
			openWritaleDB();
			ContentValues values = getContentValues(pushApp);
			add(values);
			closeDB();
		} catch (Exception e) {
		}
		
		
	}
	public synchronized void updateItem(PushApp pushApp){
		if(pushApp == null) return;
		
		try {
			openWritaleDB();
			update(pushApp);
			Log.d(TAG, "updateItem() successful");
		} catch (Exception e) {
		} finally {
			// Runs even when update fails, so the handle is not left open.
			closeDB();
		}
		
	}
	
	public synchronized void delItem(String appid){
		try {
			openWritaleDB();
			// Removes every row with that appid.
			del(appid);
		} catch (Exception e) {
		} finally {
			closeDB();
		}
		
	}
}
