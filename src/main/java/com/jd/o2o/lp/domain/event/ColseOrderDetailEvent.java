package com.jd.o2o.lp.domain.event;

/**
 * 关闭订单详情
 */
public class ColseOrderDetailEvent {
}
