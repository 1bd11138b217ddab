package com.jd.o2o.lp.domain.event;

/**
 * 刷新已领任务
 */
public class RefreshAlreadyEvent {
}
