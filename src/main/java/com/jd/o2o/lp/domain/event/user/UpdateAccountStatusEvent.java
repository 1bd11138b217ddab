/*
 * Field-less class, so an instance carries no data, only its type.
 */
package com.jd.o2o.lp.domain.event.user;

public class UpdateAccountStatusEvent{
}
