/*
 * Holds a taskNo and an order. The data constructor sets only order, leaving taskNo null.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.OrderDetailResponse;

/**
 * 抢单
 */
public class GrabOrderEvent {
    public String taskNo;
    public OrderDetailResponse.OrderData order;

    public GrabOrderEvent(){}

    public GrabOrderEvent(OrderDetailResponse.OrderData data){
        order = data;
    }

}
