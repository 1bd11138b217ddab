/*
 * Stores push users in one SQLite table, one row per user, keyed for lookups by the userid column.
 * Each public method opens the database through the base class, calls private helpers that work on
 * mDatabase, and then calls closeDB. The private helpers never open or close the database
 * themselves, so they rely on a caller having opened it first. Every method that reads rows turns
 * them into PushUser objects through getPushUser. Saving an existing user deletes its rows and
 * inserts a new one.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weltetia.cloud.jdpush.entity.PushUser;
import com.weltetia.cloud.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理，支持多用户
 *
 */
public class PushUserDbUtil extends BaseDBUtil {
	/**
	 * Log tag, taken from the simple class name.
	 */
	private static final String TAG = PushUserDbUtil.class.getSimpleName();

	private static final String TABLE_NAME = "jd_push_user";
	
	// 注意表字段必须按以下顺序依次声明，即上述常量的顺序必须与建库DDL一致
	private static final String KEY_ID = "id";
	private static final String KEY_USERID = "userid";
	private static final String KEY_APPID = "appid";
	private static final String KEY_RID = "rid";
	private static final String KEY_ENABLE = "enable";
	private static final String KEY_CREATETIME = "createTime";
	private static final String KEY_UPDATETIME = "updateTime";

	/**
	 * The enable column is declared BOOLEAN, but ContentValues stores a Boolean as 1 or 0, which
	 * is why getPushUser reads it with getInt and treats any nonzero value as true.
	 */
	public static final String CREATE_TABLE_PUSH_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(" 
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_USERID + " VARCHAR," 
			+ KEY_APPID + " VARCHAR," 
			+ KEY_RID + " VARCHAR," 
			+ KEY_ENABLE + " BOOLEAN,"
			+ KEY_CREATETIME + " VARCHAR," 
			+ KEY_UPDATETIME + " VARCHAR" 
			+ ")";
	/**
	 * With "if exists", running this on a database that has no such table does nothing.
	 */
	public static final String DROP_TABLE_PUSH_USER = "drop table if exists " + TABLE_NAME;

	public PushUserDbUtil(Context context) {
		super(context);
	}

	// 读取游标当前行；游标尚未定位时先移到第一行
	private synchronized PushUser getPushUser(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.getPosition() < 0 && !cursor.moveToFirst()) {
				return null;
			}
			PushUser item = new PushUser();
			item.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
			item.setUserid(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
			item.setAppid(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
			item.setRid(cursor.getString(cursor.getColumnIndex(KEY_RID)));
			item.setEnable(cursor.getInt(cursor.getColumnIndex(KEY_ENABLE)) != 0);
			item.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATETIME)));
			item.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATETIME)));
			return item;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Leaves out id, so AUTOINCREMENT assigns a new one on every insert. user must not be null.
	 */
	private synchronized ContentValues getContentValues(PushUser user) {
		ContentValues values = new ContentValues();
		values.put(KEY_USERID, user.getUserid());
		values.put(KEY_APPID, user.getAppid());
		values.put(KEY_RID, user.getRid());
		values.put(KEY_ENABLE, user.isEnable());
		values.put(KEY_CREATETIME, user.getCreateTime());
		values.put(KEY_UPDATETIME, user.getUpdateTime());
		return values;
	}

	/**
	 * Needs a writable database that is already open. The row id returned by insert is not used.
	 */
	private void add(ContentValues values) {
		mDatabase.insert(TABLE_NAME, null, values);
	}

	/**
	 * Removes every row with this userid, including duplicates that addItem may have inserted.
	 */
	private synchronized void del(String userid) {
		String whereClause = KEY_USERID + "=?";
		String[] whereArgs = { userid };
		mDatabase.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * 更新/添加
	 * 
	 * @param user
	 */
	private synchronized void update(PushUser user) {
		if (user == null) {
			return;
		}
		try {
			if (userExists(user.getUserid())) {
				// 更新操作
				this.del(user.getUserid());
			}
			// 添加
			ContentValues values = getContentValues(user);
			this.add(values);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Keeps only the first matching row and closes the cursor afterwards. An exception from the
	 * query reaches the caller.
	 */
	private synchronized PushUser findUser(String userID) {
		String whereClause = KEY_USERID + "=?";
		String[] whereArgs = { userID };
		Cursor cursor = mDatabase.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		PushUser pushUser = getPushUser(cursor);
		try {
			cursor.close();
		} catch (Exception e) {
		}
		return pushUser;
	}

	/**
	 * Any exception during the lookup counts as "not found".
	 */
	private synchronized boolean userExists(String userid) {
		try {
			PushUser user = this.findUser(userid);
			return (user != null);
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * The argument is matched against the userid column.
	 */
	public synchronized boolean exists(String appid) {
		openReadableDB();
		boolean result = userExists(appid);
		closeDB();
		return result;
	}
	
	public synchronized PushUser findUserByID(String userid) {
		openReadableDB();
		PushUser user = findUser(userid);
		closeDB();
		return user;
	}

	/**
	 * Returns an empty list for an empty table and null if any step throws. Each row is read at
	 * the cursor's current position, which moveToNext has already set.
	 */
	public synchronized List<PushUser> findAllPushUser() {
		try {
			List<PushUser> items = new ArrayList<PushUser>();
			openReadableDB();
			Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				PushUser user = getPushUser(cursor);
				items.add(user);
			} 
			cursor.close();
			closeDB();
			return items;
		} catch (Exception e) {}
		return null;
	}

	/**
	 * 添加新的PushUser记录（非重复数据）
	 * 
	 * @param user	数据结构
	 */
	public synchronized void addItem(PushUser user) {
		try {
			if(user != null){
				openWritaleDB();
				ContentValues values = PushUserDbUtil.this.getContentValues(user);
				PushUserDbUtil.this.add(values);
				closeDB();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 添加PushUser记录，如果PushUser已存在，则更新
	 * 
	 * @param user 数据结构
	 */
	public synchronized void updateItem(PushUser user) {
		if (user == null) {
			return;
		} 
		try {
			openWritaleDB();

			// 插入数据库
			PushUserDbUtil.this.update(user);
			Log.d(TAG, "updateItem() successful");
		} catch (Exception e) {
		} finally {
			closeDB();
		}
	}

	/**
	 * 删除PushUser数据
	 * 
	 * @param userid
	 *            删除指定userID的数据
	 */
	public synchronized void delItem(String userid) {
		try {
			openWritaleDB();

			del(userid);
		} catch (Exception e) {
		} finally {
			closeDB();
		}
	}
}
