package com.jd.o2o.lp.domain.event;

/**
 * 自行发送，更新数据
 */
public class RefreshMessageEvent {
}
