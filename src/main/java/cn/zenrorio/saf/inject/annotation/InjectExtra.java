package cn.zenrorio.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets a field from the activity's intent extras; an absent extra leaves the field unchanged.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {

	/** Extra key; empty means the field name. */
	String key() default "";
}
