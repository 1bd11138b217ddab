/*
 * Reply with the paid amount and goods list of an order, plus a switchFlag int on the response
 * itself.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class GoodsInfoResponse extends HttpResponse {
    public Result result;
    public int switchFlag;

    public static class Result implements Serializable {

        /**
         * 序列化反序列化标示
         */
        private static final long serialVersionUID = -5808509510032078569L;

        /**
         * 用户实付金额(总商品金额-总优惠金额)
         */
        public double orderBuyerPayment;
        public List<Goods> goodsVOList;
    }

    /**
     * Goods repeats Good field for field but is a separate type, so a list of one cannot be
     * assigned to a list of the other without copying.
     */
    public static class Goods implements Serializable {
        /**
         * 序列号ID
         */
        private static final long serialVersionUID = -1604223372334476232L;

        /**
         * 物品主键ID
         */
        public long id;

        /**
         * 物品数量
         */
        public long goodsCount;

        /**
         * 物品SkuID
         */
        public long skuId;

        /**
         * 物品单价
         */
        public double goodsPrice;

        public long deliveryId;

        public String goodsName;
    }
}
