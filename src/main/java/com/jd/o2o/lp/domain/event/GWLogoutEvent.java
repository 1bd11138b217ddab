/*
 * Pairs msg and content strings, both assigned by the one declared constructor.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 账号在别人的地方登陆
 */
public class GWLogoutEvent {

    public String msg;
    public String content;
    public GWLogoutEvent(String msg, String content) {
        this.msg = msg;
        this.content = content;
    }
}
