/*
 * Pairs a msg and a content string, both set together by its only constructor.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 强制升级
 */
public class GWForceUpdateEvent {
   public String msg;
    public String content;
    public GWForceUpdateEvent(String msg, String content) {
        this.msg = msg;
        this.content = content;
    }
}
