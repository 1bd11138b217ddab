/*
 * Carries a single taskNo string supplied to its only constructor.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 获取任务表
 */
public class GetTaskTableEvent {
    public String taskNo;

    public GetTaskTableEvent(String taskNo){
        this.taskNo = taskNo;
    }
}
