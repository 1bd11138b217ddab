package com.weltetia.jdmanew.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.model.RecordModel;

import java.util.ArrayList;

/**
 * SQLite store of the records waiting for upload, one table per business type ("exception" and
 * "statistic", MaCommonUtil.TABLE_NAME_LIST); rows get ascending ids, so the oldest come first.
 * Errors are logged and read as empty results, so a failing database never stops the record or
 * report threads.
 */
public class DBCore extends SQLiteOpenHelper {
    private static final String LOG_TAG = DBCore.class.getSimpleName();
    private static final String DB_NAME = "jdmanew.db";
    private static final int DB_VERSION = 1;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_TIME = "time";

    /** A table keeps at most this many rows; the oldest give way to new ones. */
    public static final long MAX_RECORD_COUNT = MaCommonUtil.MAX_COUNT;

    private static DBCore sInstance;

    private DBCore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBCore getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new DBCore(app != null ? app : context);
        }
        return sInstance;
    }

    /**
     * Closes the database and drops the instance. Anyone still holding the old instance reopens
     * the database on its next call.
     */
    public static synchronized void destoryInstance() {
        if (sInstance != null) {
            try {
                sInstance.close();
            } catch (Exception e) {
                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "destoryInstance: " + e);
            }
            sInstance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : MaCommonUtil.TABLE_NAME_LIST) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + COLUMN_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DATA + " TEXT NOT NULL, "
                    + COLUMN_TIME + " INTEGER NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The oldest rows of the table, at most limit of them (all when limit is null or not
     * positive), in id order; never null.
     */
    public synchronized ArrayList<RecordModel> queryLimit(String table, Long limit) {
        ArrayList<RecordModel> list = new ArrayList<RecordModel>();
        Cursor cursor = null;
        try {
            long max = (limit == null || limit <= 0) ? -1 : limit;
            cursor = getWritableDatabase().rawQuery("SELECT " + COLUMN_ID + ", " + COLUMN_DATA + " FROM "
                    + checkTable(table) + " ORDER BY " + COLUMN_ID + " ASC LIMIT ?",
                    new String[] { String.valueOf(max) });
            while (cursor.moveToNext()) {
                RecordModel record = new RecordModel();
                record.setId(String.valueOf(cursor.getLong(0)));
                record.setRecordJsonData(cursor.getString(1));
                list.add(record);
            }
        } catch (Exception e) {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "queryLimit(" + table + "): " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public synchronized long queryCount(String table) {
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("SELECT COUNT(*) FROM " + checkTable(table), null);
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "queryCount(" + table + "): " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the record and sets its id. currentCount is the caller's count of rows in the table;
     * once it reaches MAX_RECORD_COUNT the oldest rows are removed so that, with the new one, the
     * table holds MAX_RECORD_COUNT rows.
     */
    public synchronized void record(String table, RecordModel record, long currentCount) {
        if (record == null || record.getRecordJsonData() == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            String name = checkTable(table);
            db = getWritableDatabase();
            db.beginTransaction();
            if (currentCount >= MAX_RECORD_COUNT) {
                db.execSQL("DELETE FROM " + name + " WHERE " + COLUMN_ID + " NOT IN (SELECT " + COLUMN_ID
                        + " FROM " + name + " ORDER BY " + COLUMN_ID + " DESC LIMIT ?)",
                        new Object[] { MAX_RECORD_COUNT - 1 });
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATA, record.getRecordJsonData());
            values.put(COLUMN_TIME, System.currentTimeMillis());
            long rowId = db.insertOrThrow(name, null, values);
            db.setTransactionSuccessful();
            record.setId(String.valueOf(rowId));
        } catch (Exception e) {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "record(" + table + "): " + e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * Removes uploaded rows: those with ids from beginId to endId when that range is valid,
     * otherwise the rows of the given list by id.
     */
    public synchronized void delete(String table, ArrayList<RecordModel> records, long beginId, long endId) {
        SQLiteDatabase db = null;
        try {
            String name = checkTable(table);
            db = getWritableDatabase();
            db.beginTransaction();
            if (beginId >= 0 && endId >= beginId) {
                db.delete(name, COLUMN_ID + " >= ? AND " + COLUMN_ID + " <= ?",
                        new String[] { String.valueOf(beginId), String.valueOf(endId) });
            } else if (records != null) {
                for (RecordModel record : records) {
                    if (record != null && record.getId() != null && record.getId().length() > 0) {
                        db.delete(name, COLUMN_ID + " = ?", new String[] { record.getId() });
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "delete(" + table + "): " + e);
        } finally {
            endTransaction(db);
        }
    }

    private static void endTransaction(SQLiteDatabase db) {
        if (db != null && db.inTransaction()) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "endTransaction: " + e);
            }
        }
    }

    /** Table names cannot be bound as parameters, so only the SDK's own names are let through. */
    private static String checkTable(String table) {
        for (String name : MaCommonUtil.TABLE_NAME_LIST) {
            if (name.equals(table)) {
                return name;
            }
        }
        throw new IllegalArgumentException("unknown table: " + table);
    }
}
