/*
 * Holds one public url string, null until a caller assigns it.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 更新App事件
 */
public class UpdateAppEvent {
    public String url;
}
