/*
 * No fields or methods, so an instance signals only by its type.
 */
package com.jd.o2o.lp.domain.event.user;

public class UpdateAccountEvent{
}
