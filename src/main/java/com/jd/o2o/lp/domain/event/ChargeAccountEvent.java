package com.jd.o2o.lp.domain.event;

/**
 * 中间第三个图标确定的点击时间
 */
public class ChargeAccountEvent {
}
