/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.jd.o2o.lp.domain.event;

public class InitEvent {
}
