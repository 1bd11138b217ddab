package com.jd.o2o.lp.domain.event;

/**
 * 刷新订单详情
 */
public class RefreshOrderDetailEvent {
    /** The order to show; 0 reloads the one shown. */
    public long deliveryOrderId;
}
