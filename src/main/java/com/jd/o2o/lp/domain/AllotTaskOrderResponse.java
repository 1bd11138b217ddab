/*
 * Response body for a task allotment call: the inherited HttpResponse fields plus a result giving
 * the delivery order number, the courier id it went to and the order's status.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * 分配任务
 *
 */
public class AllotTaskOrderResponse extends HttpResponse {
    public AllotTaskOrderResult result;

    public static class AllotTaskOrderResult implements Serializable {

        private static final long serialVersionUID = 6299682309261728408L;

        /**
         * 京东配送单号
         */
        public String deliveryOrderNo;

        /**
         * 配送员ID
         */
        public long deliveryManId;

        /**
         * 配送单状态
         */
        public int deliveryOrderStatus;
    }
}
