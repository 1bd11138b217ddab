/*
 * Reply confirming a cancelled delivery order: delivery person id, delivery and task order
 * numbers, cancel time as a string, and an int order status.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class OrderCancelResponse extends HttpResponse {
    public OrderCancelResult result;

    public static class OrderCancelResult implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -796445205318507440L;
        /**
         * 配送人ID
         */
        public int deliveryManId;
        /**
         * 配送订单号
         */
        public String deliveryOrderNo;
        /**
         * 配送单取消时间
         */
        public String cancelDeliveryOrderTime;
        /**
         * 配送单状态
         */
        public int deliveryOrderStatus;
        /**
         * 拆单订单号
         */
        public String taskOrderNo;
    }
}
