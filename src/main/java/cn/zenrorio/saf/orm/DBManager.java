package cn.zenrorio.saf.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens the app database for {@link DBDomain}; call {@link #init(Context, String)} once from
 * Application.onCreate. Tables are created on first use from the entity annotations.
 */
public final class DBManager {

    private static final int DB_VERSION = 1;

    /**
     * These fields are guarded by the class lock, since every method that touches them is static
     * synchronized.
     */
    private static DBHelper helper;
    private static String currentName;
    /**
     * Names of the tables already created and brought up to date in the open file. The set is
     * cleared when another file is opened.
     */
    private static final Set<String> readyTables = new HashSet<String>();

    private DBManager() {
    }

    /**
     * Opens (lazily) the database file {@code dbName}; calling it again with the same name does nothing.
     */
    public static synchronized void init(Context context, String dbName) {
        if (context == null || dbName == null) {
            throw new IllegalArgumentException("context and dbName are required");
        }
        if (helper != null && dbName.equals(currentName)) {
            return;
        }
        if (helper != null) {
            // The previous file is closed before switching to the new one.
            helper.close();
        }
        // The application context is used so that this static helper does not keep an Activity
        // alive.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = new DBHelper(appContext, dbName);
        currentName = dbName;
        readyTables.clear();
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("DBManager.init(Context, String) has not been called");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Returns the database with the entity's table present: created if missing, and any column
     * added to the entity since the table was created is appended.
     */
    static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        SQLiteDatabase db = getDatabase();
        if (!readyTables.contains(table.name)) {
            // IF NOT EXISTS makes this a no-op on an existing table. Missing columns are added
            // below.
            db.execSQL(table.createSql());
            Set<String> existing = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + TableInfo.quote(table.name) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            for (TableInfo.ColumnInfo column : table.columns) {
                if (!existing.contains(column.name)) {
                    // Only the type is given here. notNull takes effect only when the table is
                    // first created.
                    db.execSQL("ALTER TABLE " + TableInfo.quote(table.name) + " ADD COLUMN "
                            + TableInfo.quote(column.name) + " " + column.sqlType);
                }
            }
            readyTables.add(table.name);
        }
        return db;
    }

    private static final class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are created on demand by getDatabase(TableInfo).
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Schema changes are applied per table (missing columns are added) on first use.
        }
    }
}
