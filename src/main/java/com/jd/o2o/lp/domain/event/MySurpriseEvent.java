package com.jd.o2o.lp.domain.event;

/**
 * 我的奖励
 */
public class MySurpriseEvent {
}
