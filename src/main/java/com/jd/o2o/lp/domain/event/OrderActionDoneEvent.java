package com.jd.o2o.lp.domain.event;

/**
 * 订单事件完成
 */
public class OrderActionDoneEvent {
}
