/*
 * Holds a public list of OrderDetailResponse.CombineInfo entries, null until assigned.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.OrderDetailResponse;

import java.util.List;

/**
 * 订单详情title消息事件
 */
public class OrderTitlesEvent {
    public List<OrderDetailResponse.CombineInfo> combineInfos;
}
