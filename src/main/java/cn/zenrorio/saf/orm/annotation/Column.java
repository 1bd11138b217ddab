package cn.zenrorio.saf.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of a {@link cn.zenrorio.saf.orm.DBDomain} subclass to a table column.
 * {@code length} is informative only (SQLite does not enforce lengths).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * This is the SQL column name. It is also used to match result columns to this field when
     * reading.
     */
    String name();

    int length() default -1;

    /**
     * NOT NULL is added only when the table is created.
     */
    boolean notNull() default false;
}
