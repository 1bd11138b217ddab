package com.weltetia.cloud.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JDPushDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jd_push.db";
	private static final int VERSION = 1;

	public JDPushDBHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
	}

	public JDPushDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The app and user tables are created here; their schema strings live in the DbUtil classes.
		db.execSQL(PushAppDbUtil.CREATE_TABLE_PUSH_APP);
		db.execSQL(PushUserDbUtil.CREATE_TABLE_PUSH_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
