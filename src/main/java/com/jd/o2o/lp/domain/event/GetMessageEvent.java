package com.jd.o2o.lp.domain.event;

/**
 * 消息数据
 */
public class GetMessageEvent {
}
