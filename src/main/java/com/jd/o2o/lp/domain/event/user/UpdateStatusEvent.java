/*
 * Holds no state; an instance can be told apart only by its class.
 */
package com.jd.o2o.lp.domain.event.user;

public class UpdateStatusEvent{
}
