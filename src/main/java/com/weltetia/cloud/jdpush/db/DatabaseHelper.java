/*
 * Single process-wide helper for jd_push_msg.db, which holds the message table msg_list_tab.
 * getInstance creates the instance lazily, and its constructor opens a writable database at once.
 * Every record method goes through getDatabase, which reopens the shared handle if it was closed.
 * SQLException is rethrown as DBException. onCreate builds the table at schema version 4, and
 * onUpgrade does nothing.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "jd_push_msg.db";
	private static final int DATABASE_VERSION = 4;

	public static final String PUSH_MSG_TABLE_NAME = "msg_list_tab";

	private static DatabaseHelper instance = null;

	private SQLiteDatabase database;

	private DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here runs onCreate on first use, so the table exists before any query.
		database = this.getWritableDatabase();
	}
	
	public static DatabaseHelper getInstance(Context context)
	{
		if (instance==null)
		{
			instance = new DatabaseHelper(context);
		}

		return instance;
	}

	//创建表格
	public void creatTable(String tableName,
			boolean isRenew, String sql) throws DBException {
		try {
			SQLiteDatabase mDatabase = this.getDatabase();
			// With isRenew the table is dropped first; without it, sql must tolerate an existing
			// table, or execSQL fails and DBException is thrown.
			if (isRenew == true) {
				String s = "DROP TABLE IF EXISTS " + tableName;
				mDatabase.execSQL(s);
			}
			mDatabase.execSQL(sql);

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	//删除表格
	public void dropTable(String tableName) throws DBException{
		try {
			SQLiteDatabase mDatabase = this.getDatabase();
			String s = "DROP TABLE IF EXISTS " + tableName;
			mDatabase.execSQL(s);

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) throws DBException {
		Cursor cur = null;
		try {
			SQLiteDatabase mDatabase = this.getDatabase();
			cur = mDatabase.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
			return cur;
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	public long insertRecord(String tableName, ContentValues values)
			throws DBException {
		try {
			long rowId = this.getDatabase()
					.insert(tableName, null, values);
			return rowId;
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}
	
	public void batchInsertRecords(String tableName,List<ContentValues> values) throws DBException 
	{
		// A null list does nothing; rows are inserted one at a time without a transaction, and
		// their results are ignored.
		if(values==null) return;
		
		try
		{
			SQLiteDatabase db = this.getDatabase();
			
			for (ContentValues va : values) {
				db.insert(tableName, null, va);
			}
		}
		catch (SQLException e) {
			throw new DBException(e);
		}
	}

	public boolean updateRecord(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) throws DBException {
		try {
			SQLiteDatabase mDatabase = this.getDatabase();
			long rows = mDatabase.update(tableName, values, whereClause,
					whereArgs);
			// True when at least one row matched.
			return rows > 0;
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}
	
	public void execSQL(String sql) throws DBException
	{
		try
		{
			SQLiteDatabase db = this.getDatabase();
			db.execSQL(sql);
		}
		catch (SQLException e) {
			throw new DBException(e);
		}
	}

	public void deleteRecord(String tableName, String whereClause,
			String[] whereArgs) throws DBException {
		try {

			SQLiteDatabase mDatabase = this.getDatabase();
			mDatabase.delete(tableName, whereClause, whereArgs);

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * getDatabase reopens the handle on next use, so closing here is not final.
	 */
	public void onClose() {
		if (database != null) {
			database.close();
		}
	}


	public void createPushMsgListTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE ");
		sql.append(PUSH_MSG_TABLE_NAME);
		sql.append(" (");
		sql.append("_id");
		// The autoincrement _id gives insertion order, which MsgDBUtil uses to find the oldest
		// message through min(_id).
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("title");
		sql.append(" TEXT, ");
		sql.append("content");
		sql.append(" TEXT, ");
		sql.append("mid");
		sql.append(" TEXT, ");
		sql.append("state");
		sql.append(" INTEGER, ");
		sql.append("appid");
		sql.append(" INTEGER)");
		db.execSQL(sql.toString());
	}


	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createPushMsgListTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * If reopening throws, the error is printed and the old closed or null handle is returned, so
	 * record methods can then fail.
	 */
	public synchronized SQLiteDatabase getDatabase()
	{
		if(database==null || !database.isOpen()){
                   try{
                   	   database = getWritableDatabase();
                   } catch(Exception e) {
                   	   e.printStackTrace();
                   }
		}
		return database;
	}
	
}
