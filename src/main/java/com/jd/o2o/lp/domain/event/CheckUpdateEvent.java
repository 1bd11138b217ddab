/*
 * Wraps a CheckVersionResponse plus an isShowToast flag; the one-argument constructor leaves the
 * flag false, while the two-argument constructor sets both values.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.request.CheckVersionResponse;

/**
 * 检测版本更新
 */
public class CheckUpdateEvent {
    public CheckVersionResponse response;
    //是否是手动触发的
    public boolean isShowToast = false;

    public CheckUpdateEvent(CheckVersionResponse response) {
        this.response = response;
    }

    public CheckUpdateEvent(CheckVersionResponse response, boolean isShowToast) {
        this.response = response;
        this.isShowToast = isShowToast;
    }
}
