/*
 * Holds one int position assigned by its only constructor.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 选择已完成事件
 */
public class SelectAlreadyViewEvent {
    public int position;// 时间，term字段

    public SelectAlreadyViewEvent(int position) {
        this.position = position;
    }
}
