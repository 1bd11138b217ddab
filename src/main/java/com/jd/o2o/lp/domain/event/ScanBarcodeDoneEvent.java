/*
 * Carries a SelectTaskEvent.TaskStatus value, one of ALL, PICKING, DELIVERYING or HISTORY, given
 * to its constructor.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 扫描完成事件的数据返回
 */
public class ScanBarcodeDoneEvent {
    public SelectTaskEvent.TaskStatus taskStatus;
    public ScanBarcodeDoneEvent(SelectTaskEvent.TaskStatus taskStatus){
        this.taskStatus = taskStatus;
    }
}
