/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.jd.o2o.lp.domain.event;

public class BackendFreshEvent {
}
