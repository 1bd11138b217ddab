/*
 * Stores received push messages in msg_list_tab through the shared DatabaseHelper, dropping
 * duplicates by mid and keeping the table bounded. checkRepeated is the main path: it trims the
 * oldest row once 40 or more are stored, then either reports the mid as present or inserts the
 * message. getJDPushMsgs reads rows back, and updateReadState rewrites the rows matched by title
 * and content. Methods are synchronized per instance, while mDbInstance is static and set again by
 * each constructor.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weltetia.cloud.jdpush.entity.JMPPushMsg;
import com.weltetia.cloud.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 数据库操作
 */
public class MsgDBUtil {
    private static final String TAG = "MsgDBUtil";

    /**
     * Static and shared by all instances; getInstance hands back the same singleton each time.
     */
    private static DatabaseHelper mDbInstance = null;

    public MsgDBUtil(Context context) {
        mDbInstance = DatabaseHelper.getInstance(context);
    }

    public synchronized void insertMsg(ContentValues values) {
        try {
            mDbInstance.insertRecord(DatabaseHelper.PUSH_MSG_TABLE_NAME, values);
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    public synchronized ContentValues getMsgValue(JMPPushMsg msg) throws JSONException {

        ContentValues cv = new ContentValues();
        cv.put("title", msg.getTitle());
        cv.put("content", msg.getContent());
        cv.put("mid", msg.getMid());
        int state = 0; // 0：未读 1：已读
        if (msg.isRead())
            state = 1;
        cv.put("state", state);
        cv.put("appid", msg.getAppId());
        return cv;
    }

    public synchronized boolean checkRepeated(JMPPushMsg pushMsg) {
        // 限制消息数目，多于40条后删除最老的一条消息
        if (getMsgCount() >= 40) {
            // Only one row goes per call, so a table at 45 rows drops to 44 and returns to 45
            // after a new insert.
            deleteOldMsg();
        }

        // 判断数据库是否存在该消息，不存则插入一条
        if (isExsit(pushMsg.getMid())) {
            return true; // 已存在
        } else {
            try {
                insertMsg(getMsgValue(pushMsg));
                // Closing the helper after the insert is undone on the next call, because
                // getDatabase reopens the handle.
                mDbInstance.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also false when the values could not be built and nothing was inserted.
            return false;
        }
    }

    private synchronized int getMsgCount() {
        Cursor cursor = null;
        try {
            cursor = mDbInstance.query(DatabaseHelper.PUSH_MSG_TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                // A failed query gives 0 here, so no trimming happens.
                return cursor.getCount();
            }

        } catch (DBException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    private synchronized void deleteOldMsg() {
        // min(_id) is the earliest inserted row, because _id autoincrements.
        String sql = "delete from " + DatabaseHelper.PUSH_MSG_TABLE_NAME + " where _id=(select min(_id) from "
                + DatabaseHelper.PUSH_MSG_TABLE_NAME + ");";
        try {
            Log.d(TAG, "sql = "+ sql);
            mDbInstance.execSQL(sql);
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean isExsit(String mid) {

        boolean isExsit = false;
        String selection = "mid=?";

        Cursor cursor = null;
        try {
            cursor = mDbInstance.query(DatabaseHelper.PUSH_MSG_TABLE_NAME, null, selection,
                    new String[]{String.valueOf(mid)}, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "isExsit = true");
                    isExsit = true;
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExsit;
    }

    public synchronized List<JMPPushMsg> getJDPushMsgs() {
        List<JMPPushMsg> pushMsgs = new ArrayList<JMPPushMsg>();

        Cursor cursor = null;
        try {
            cursor = mDbInstance.query(DatabaseHelper.PUSH_MSG_TABLE_NAME, null, null, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // mid is not read back, so returned messages carry no mid.
                    JMPPushMsg jdMsg = new JMPPushMsg();
                    jdMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    jdMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    jdMsg.setState(cursor.getInt(cursor.getColumnIndex("state")) == 1 ? true : false);
                    jdMsg.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
                    pushMsgs.add(jdMsg);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pushMsgs;
    }

    public synchronized void updateReadState(JMPPushMsg msg) {
        try {
            // Every row with the same title and content is updated; dropping a null mid keeps the
            // stored mid instead of overwriting it with null.
            String whereClause = "title = ? and content = ?";
            ContentValues values = getMsgValue(msg);
            if (msg.getMid() == null) {
                values.remove("mid");
            }
            mDbInstance.updateRecord(DatabaseHelper.PUSH_MSG_TABLE_NAME, values, whereClause, new String[]{msg.getTitle(), msg.getContent()});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
