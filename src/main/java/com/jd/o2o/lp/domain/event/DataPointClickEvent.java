/*
 * Holds a single eventId string handed to its only constructor.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 数据打点方法添加
 */
public class DataPointClickEvent {

    public String eventId;

    public DataPointClickEvent(String eventId){
        this.eventId = eventId;
    }
}
