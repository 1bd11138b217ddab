package com.jd.o2o.lp.domain.event;

/**
 * 获取统计信息
 */
public class GetCountEvent {
}
