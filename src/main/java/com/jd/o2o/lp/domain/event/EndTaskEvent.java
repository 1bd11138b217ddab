/*
 * Holds one public verifyCode string, null until a caller assigns it.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 完成任务
 */
public class EndTaskEvent {
    public String verifyCode;
}
