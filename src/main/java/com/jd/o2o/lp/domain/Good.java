/*
 * Serializable goods line used by OrderDetailResponse.OrderData.goodsList: count and sku as longs,
 * unit price as a double.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * 物品清单
 */
public class Good implements Serializable {

    /**
     * 序列号ID
     */
    private static final long serialVersionUID = -1604211372334476232L;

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
