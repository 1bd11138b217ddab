/*
 * Holds one public showloading flag, false unless a caller sets it.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 刷新账户信息
 */
public class RefreshAccountEvent {

    public boolean showloading;
}
