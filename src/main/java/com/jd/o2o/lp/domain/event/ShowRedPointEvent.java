package com.jd.o2o.lp.domain.event;

/**
 * 首页收到push消息会发出此事件可显示导航红点
 */
public class ShowRedPointEvent {

}
