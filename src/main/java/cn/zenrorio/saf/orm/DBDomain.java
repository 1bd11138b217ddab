/*
 * Persists subclass objects to SQLite by reflection. Each call first gets the cached TableInfo for
 * the runtime class, then asks DBManager for the database, which creates or widens the table on
 * first use. save reads the mapped fields through bindColumns as positional arguments, and
 * executeQuery maps result columns back onto fresh instances through readColumn. The id field is
 * the only state carried between calls: save sets it after an insert, and a later save with it set
 * tries an UPDATE first.
 */
package cn.zenrorio.saf.orm;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the SQLite-backed entities: a subclass names its table with {@code @Table} and its
 * columns with {@code @Column}; every row also has an {@code _id INTEGER PRIMARY KEY AUTOINCREMENT}
 * kept in {@link #id}. Needs {@link DBManager#init} first.
 */
public abstract class DBDomain implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Row id ({@code _id}); 0 until the object is saved or read from the table. */
    public long id;

    /**
     * Inserts this object as a new row (and sets {@link #id}), or updates its row when it has an id.
     */
    public void save() {
        // TableInfo.of is cached per class, so the annotation scan runs once per subclass;
        // getDatabase(table) also creates the table and adds missing columns the first time a
        // table name is seen.
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = DBManager.getDatabase(table);
        List<TableInfo.ColumnInfo> columns = table.columns;
        // A positive id marks a row that should already exist; 0 or a negative id goes straight to
        // the insert below.
        if (id > 0) {
            // For example, with columns name and age and id 5 this builds UPDATE "t" SET "name" =
            // ?, "age" = ? WHERE "_id" = ?, and id is then bound at index 3, one past the columns.
            StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(table.name)).append(" SET ");
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(TableInfo.quote(columns.get(i).name)).append(" = ?");
            }
            sql.append(" WHERE ").append(TableInfo.quote(TableInfo.ID_COLUMN)).append(" = ?");
            // With no mapped columns the SET list would be empty, so the update is skipped and the
            // insert below writes the row with its known id.
            if (!columns.isEmpty()) {
                SQLiteStatement update = db.compileStatement(sql.toString());
                try {
                    bindColumns(update, columns);
                    update.bindLong(columns.size() + 1, id);
                    // Zero changed rows means no row has this id, so control falls through to the
                    // insert instead of returning.
                    if (update.executeUpdateDelete() > 0) {
                        return;
                    }
                } finally {
                    // Closed in finally so the compiled statement is released even when binding or
                    // execution throws.
                    update.close();
                }
            }
        }
        // New object, or its row is gone: insert (keeping a known id).
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(TableInfo.quote(columns.get(i).name));
            marks.append('?');
        }
        // The _id column is appended after the mapped columns, so its placeholder comes last and
        // matches bindLong at columns.size() + 1; with two columns that is index 3, with none it
        // is index 1.
        if (id > 0) {
            if (names.length() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(TableInfo.quote(TableInfo.ID_COLUMN));
            marks.append('?');
        }
        // With neither mapped columns nor a known id there is nothing to list, so the row is
        // inserted with DEFAULT VALUES and SQLite assigns _id.
        String sql = names.length() == 0
                ? "INSERT INTO " + TableInfo.quote(table.name) + " DEFAULT VALUES"
                : "INSERT INTO " + TableInfo.quote(table.name) + " (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement insert = db.compileStatement(sql);
        try {
            bindColumns(insert, columns);
            if (id > 0) {
                insert.bindLong(columns.size() + 1, id);
            }
            // executeInsert returns the new rowid, which for an INTEGER PRIMARY KEY column is the
            // _id value, so with an explicit id it is that same id; -1 means failure and becomes
            // an exception, so id is never set to -1.
            long rowId = insert.executeInsert();
            if (rowId == -1) {
                throw new SQLException("Insert into " + table.name + " failed");
            }
            id = rowId;
        } finally {
            insert.close();
        }
    }

    /**
     * Returns every row of this class's table, in insertion order.
     */
    public <T> List<T> getAll() {
        // Order comes from _id, which AUTOINCREMENT only increases, so rows saved with an explicit
        // id sort by that id.
        TableInfo table = TableInfo.of(getClass());
        return executeQuery("SELECT * FROM " + TableInfo.quote(table.name)
                + " ORDER BY " + TableInfo.quote(TableInfo.ID_COLUMN));
    }

    /**
     * Runs SQL against the database with {@code ?} arguments. A SELECT returns its rows as
     * instances of this class (columns matched to fields by column name); any other statement
     * (update, delete, ...) is executed and an empty list is returned.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(String sql, String... args) {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = DBManager.getDatabase(table);
        // An explicit null varargs array is replaced by an empty one so both execSQL and rawQuery
        // receive an array.
        String[] bindArgs = args == null ? new String[0] : args;
        List<T> result = new ArrayList<T>();
        // Only the leading keyword decides: after trimming and lowercasing, any text not starting
        // with "select" is run by execSQL and yields an empty list.
        if (!sql.trim().toLowerCase(Locale.US).startsWith("select")) {
            db.execSQL(sql, bindArgs);
            return result;
        }
        // The constructor is looked up before the query, so a class without a no-arg constructor
        // fails before a cursor is opened; setAccessible lets a private constructor work.
        Constructor<? extends DBDomain> constructor;
        try {
            constructor = getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(getClass().getName() + " needs a no-arg constructor", e);
        }
        Cursor cursor = db.rawQuery(sql, bindArgs);
        try {
            int count = cursor.getColumnCount();
            // Indexed by cursor column position; a result column with no @Column of that name,
            // such as an alias, stays null and is skipped, while _id is routed to row.id instead.
            TableInfo.ColumnInfo[] mapped = new TableInfo.ColumnInfo[count];
            int idIndex = -1;
            for (int i = 0; i < count; i++) {
                String name = cursor.getColumnName(i);
                if (TableInfo.ID_COLUMN.equals(name)) {
                    idIndex = i;
                } else {
                    mapped[i] = table.column(name);
                }
            }
            while (cursor.moveToNext()) {
                // Rows are built as the runtime class of the object this is called on, not as the
                // caller's T.
                DBDomain row = constructor.newInstance();
                // A NULL or absent _id leaves row.id at 0.
                if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                    row.id = cursor.getLong(idIndex);
                }
                for (int i = 0; i < count; i++) {
                    if (mapped[i] != null) {
                        readColumn(cursor, i, mapped[i].field, row);
                    }
                }
                // Unchecked: T must be this class or one of its supertypes, or the
                // ClassCastException appears where the caller reads the list.
                result.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + getClass().getName() + " from a row", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Parameters are 1-based, so column i binds at index i + 1, in the same order as the SQL built
     * in save; values are read from this object's fields.
     */
    private void bindColumns(SQLiteStatement statement, List<TableInfo.ColumnInfo> columns) {
        for (int i = 0; i < columns.size(); i++) {
            int index = i + 1;
            Object value;
            try {
                value = columns.get(i).field.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else {
                statement.bindLong(index, ((Number) value).longValue());
            }
        }
    }

    /**
     * Dispatches on the field's declared type. SQL NULL sets a String or boxed field to null but
     * leaves a primitive field at the value the constructor gave it; a type not listed leaves the
     * field unset.
     */
    private static void readColumn(Cursor cursor, int index, Field field, Object target) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(target, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(target, cursor.getString(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(target, readBoolean(cursor, index));
        } else if (type == int.class || type == Integer.class) {
            field.set(target, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(target, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(target, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            // Read as int and narrowed, so a stored 300 comes back as 44.
            field.set(target, (byte) cursor.getInt(index));
        } else if (type == double.class || type == Double.class) {
            field.set(target, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(target, cursor.getFloat(index));
        }
    }

    /** Booleans are stored as 0/1; a text value (e.g. written by hand as "true") is also understood. */
    private static boolean readBoolean(Cursor cursor, int index) {
        // A text value is true when it is "true" in any case or parses to a nonzero number: "2"
        // and "1.5" give true, while "0.0", "yes" and "" give false.
        if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
            String text = cursor.getString(index).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            try {
                return Double.parseDouble(text) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Any other stored value is read as a long, so 0 gives false and any other integer gives
        // true.
        return cursor.getLong(index) != 0;
    }
}
