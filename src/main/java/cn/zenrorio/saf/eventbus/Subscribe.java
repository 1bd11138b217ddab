package cn.zenrorio.saf.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method as an {@link EventBus} handler for events of its parameter type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * Without an explicit mode, the handler runs synchronously on the thread that posted the
     * event.
     */
    ThreadMode value() default ThreadMode.PostThread;
}
