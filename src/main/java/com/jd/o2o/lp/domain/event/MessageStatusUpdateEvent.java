package com.jd.o2o.lp.domain.event;

/**
 * 更新消息状态
 */
public class MessageStatusUpdateEvent {
}
