package cn.zenrorio.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets a field to {@code Context.getSystemService(value)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectSystemService {

	/** Service name, e.g. {@code Context.VIBRATOR_SERVICE}. */
	String value();
}
