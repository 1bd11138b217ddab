/*
 * Holds a city id, task id and delivery order id as public fields.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 放弃任务
 */
public class CancelTaskEvent {
    public String cityId;
    public long taskId;
    public long deliveryOrderId;
}
