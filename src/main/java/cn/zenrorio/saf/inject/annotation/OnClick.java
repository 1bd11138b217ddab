package cn.zenrorio.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a method taking {@code ()} or {@code (View)} the click listener of the views with the given ids.
 * {@code before}/{@code after} name a method {@code m(java.lang.reflect.Method, View)} of the target
 * called before/after the click method; an unknown name is ignored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {

	/**
	 * Ids of the views that all get this method as their click listener.
	 */
	int[] id();

	/**
	 * Method called after the click method. An empty or unknown name is ignored.
	 */
	String after() default "";

	/**
	 * Method called before the click method. An empty or unknown name is ignored.
	 */
	String before() default "";
}
