/*
 * Reply carrying one grab limit: a push key and type, a message to show, and an int order
 * threshold.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class GrabLimitResponse extends HttpResponse {

    /**
     * Single GrabLimit per reply, checked through the shared HttpResponse status methods.
     */
    public GrabLimit result;

    public static class GrabLimit implements Serializable {

        /**
         * 序列化反序列化标示
         */
        private static final long serialVersionUID = 7276666097523068905L;

        /**
         * 0,待定，1,更新,
         */
        public int pushKeyEnumKey;

        /**
         * 推送类型
         */
        public String pushKeyEnumType;

        /**
         * 消息内容
         */
        public String message;

        /**
         * 订单阈值
         */
        public int orderThresholds;
    }
}
