package cn.zenrorio.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a method {@code (AdapterView<?>, View, int, long)} the item click listener of the adapter views
 * with the given ids; {@code before}/{@code after} work as in {@link OnClick}, with the item view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnItemClick {

	/**
	 * Ids of the adapter views that all get this method as their item click listener.
	 */
	int[] id();

	/**
	 * Method called after the item click method. An empty or unknown name is ignored.
	 */
	String after() default "";

	/**
	 * Method called before the item click method. An empty or unknown name is ignored.
	 */
	String before() default "";
}
