/*
 * Base for table helpers on jd_push.db: the open methods store the handle in mDatabase, which
 * subclasses use directly, so they must open before use and call closeDB afterwards.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDBUtil {
	public SQLiteDatabase mDatabase;
	public JDPushDBHelper mDbHelper;
	public BaseDBUtil(Context context){
		mDbHelper = new JDPushDBHelper(context);
	}
	public SQLiteDatabase openReadableDB(){
		mDatabase = mDbHelper.getReadableDatabase();
		return mDatabase;
	}
	public SQLiteDatabase openWritaleDB(){
		mDatabase = mDbHelper.getWritableDatabase();
		return mDatabase;
	}
	public void closeDB(){
		try{mDatabase.close(); }catch(Exception e){}
	}
}
