/*
 * Carries one int taskStatus, assigned by its only constructor.
 */
package com.jd.o2o.lp.domain.event;

public class OrderStateEvent {

    public OrderStateEvent(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int taskStatus;//0 待取货 1已取货 2已收款
}
