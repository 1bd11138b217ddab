/*
 * Turns the annotations of a DBDomain subclass into the table name, ordered column list and SQL
 * that DBDomain and DBManager use. of builds an instance once per class by reflection and caches
 * it. The column list fixes the column order of CREATE TABLE, INSERT and UPDATE and the
 * placeholder order in bindColumns, and column(name) maps query result columns back to fields.
 * Identifiers are double-quoted through quote.
 */
package cn.zenrorio.saf.orm;

import cn.zenrorio.saf.orm.annotation.Column;
import cn.zenrorio.saf.orm.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table name and column mapping of one {@link DBDomain} subclass, read from its annotations.
 */
final class TableInfo {

    static final String ID_COLUMN = "_id";

    /**
     * Keyed by concrete class and never cleared, so the layout read at first use holds for the
     * rest of the process.
     */
    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();

    final String name;
    final List<ColumnInfo> columns;
    private final Map<String, ColumnInfo> byName;

    private TableInfo(String name, List<ColumnInfo> columns) {
        this.name = name;
        // Read-only so callers cannot reorder the list, which would put SQL column names and bound
        // values out of step.
        this.columns = Collections.unmodifiableList(columns);
        // Lookup map for column(); on duplicate column names the later field wins here while the
        // list keeps both.
        Map<String, ColumnInfo> map = new HashMap<String, ColumnInfo>();
        for (ColumnInfo column : columns) {
            map.put(column.name, column);
        }
        this.byName = map;
    }

    static TableInfo of(Class<?> clazz) {
        TableInfo info = CACHE.get(clazz);
        if (info == null) {
            info = build(clazz);
            CACHE.put(clazz, info);
        }
        return info;
    }

    private static TableInfo build(Class<?> clazz) {
        Table table = null;
        // Walks up from the class and stops at the first @Table found, so a subclass's annotation
        // overrides an inherited one; DBDomain and its supertypes are not searched.
        for (Class<?> c = clazz; c != null && c != DBDomain.class && table == null; c = c.getSuperclass()) {
            table = c.getAnnotation(Table.class);
        }
        if (table == null) {
            throw new IllegalStateException(clazz.getName() + " has no @Table annotation");
        }
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        // Inserting at index 0 reverses the walk, so the topmost superclass comes first: Base with
        // field a and User extends Base with field b gives columns a, b. Within one class the
        // order is that of getDeclaredFields, which Java does not specify.
        for (Class<?> c = clazz; c != null && c != DBDomain.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                int mod = field.getModifiers();
                // Static and transient fields are skipped even when annotated, and fields without
                // @Column are never mapped; the length attribute is not read.
                if (column == null || Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                    continue;
                }
                // Lets DBDomain read and write private fields through ColumnInfo.field.
                field.setAccessible(true);
                columns.add(new ColumnInfo(column.name(), field, sqlType(field.getType(), clazz), column.notNull()));
            }
        }
        return new TableInfo(table.name(), columns);
    }

    private static String sqlType(Class<?> type, Class<?> owner) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        // An unsupported field type fails when the class is first used, before any SQL runs.
        throw new IllegalStateException("Unsupported column type " + type.getName() + " in " + owner.getName());
    }

    ColumnInfo column(String columnName) {
        return byName.get(columnName);
    }

    /**
     * For table user with a notNull String column name this gives CREATE TABLE IF NOT EXISTS
     * "user" ("_id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT NOT NULL). IF NOT EXISTS leaves
     * an existing table as it is, so columns added later come from DBManager's ALTER TABLE.
     */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(quote(ID_COLUMN)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnInfo column : columns) {
            sql.append(", ").append(quote(column.name)).append(' ').append(column.sqlType);
            if (column.notNull) {
                sql.append(" NOT NULL");
            }
        }
        return sql.append(')').toString();
    }

    /** Quotes an identifier, so column names such as {@code desc} are allowed. */
    static String quote(String identifier) {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** One mapped field. */
    static final class ColumnInfo {
        final String name;
        final Field field;
        final String sqlType;
        final boolean notNull;

        ColumnInfo(String name, Field field, String sqlType, boolean notNull) {
            this.name = name;
            this.field = field;
            this.sqlType = sqlType;
            this.notNull = notNull;
        }
    }
}
