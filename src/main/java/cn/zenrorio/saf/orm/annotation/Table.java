package cn.zenrorio.saf.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the SQLite table that stores a {@link cn.zenrorio.saf.orm.DBDomain} subclass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    /**
     * The table name is quoted in SQL, so reserved words are allowed.
     */
    String name();
}
