/*
 * Reply for one order detail: result pairs a CombineInfo describing the group a task belongs to
 * with the OrderData of that task. OrderData carries money, addresses, contacts, coordinates,
 * goods and task status, plus boolean markers for split and combined display that start false.
 * isCanCancel derives whether the task can be cancelled from allotType alone.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class OrderDetailResponse extends HttpResponse {
    public OrderDetail result;
    /**
     * switchFlag sits on the response beside result, not inside OrderData.
     */
    public int switchFlag;


    public static class OrderDetail implements Serializable {
        /**
         * combinationOrderNo and combiTotal appear both in CombineInfo and in OrderData, as
         * separate fields.
         */
        public CombineInfo combiInfo;
        public OrderData deliveryTask;
    }

    public static class OrderData implements Serializable {


        /**
         * 序列化反序列化标识
         */
        private static final long serialVersionUID = -1604223371324476232L;

        /**
         * 0:新单,1:自阻（点派单）,2:手动（抢单）,3.互调，4，暂存 5，爆单
         */
        public int allotType;
        /**
         * 是否拆单：是否显示为：合单，例：5/6
         **/
        public int isGroup;
        /**
         * 合单主单号
         **/
        public String combinationOrderNo;
        /**
         * 合单数量
         **/
        public int combiTotal;
        /**
         * 总优惠金额
         */
        public double orderDiscountMoney;

        /**
         * 爆单金额
         */
        public String combineBonus;
        /**
         * combineBonus, combinePreAmount and differenceAmount are strings, while bonus and the
         * payment and total amounts are doubles, so mixing them needs parsing.
         */
        public String combinePreAmount;

        public double bonus;

        public int orderCount;

        public String preDeliveryTimeMsg;

        /**
         * 用户实付金额(总商品金额-总优惠金额)
         */
        public double orderBuyerPayment;

        /**
         * 订单总金额(原始金额)
         */
        public double orderTotalMoney;

        /**
         * 订单商家出售价
         */
        public double orderSellerPrice;

        /**
         * 订单支付类型（0：在线支付，1：网关支付，2：货到付款，3：混合支付4：以旧换新 6:在线支付次日送件）
         */
        public int orderPayMode;

        /**
         * 订单支付类型说明
         */
        public String orderPayTypeDes;

        /**
         * 订单类型（JD0:京东商城订单, JD1:厂商入驻订单, LY0:礼云订单）
         */
        public String bizType;

        /**
         * 订单类型中文说明
         */
        public String bizTypeDes;

        /**
         * 保价费用
         */
        public double premiumAmount;

        /**
         * 所属城市ID
         */
        public String cityId;

        /**
         * 配送单号
         */
        public String deliveryOrderNo;

        /**
         * 配送id
         */
        public long deliveryOrderId;

        /**
         * 订单来源
         */
        public String sourceSysId;

        /**
         * 源订单号
         */
        public String srcOrderNo;

        /**
         * 抢单时间
         */
        public long grabTime;

        /**
         * 实际应收(收货)
         */
        public String differenceAmount;

        /**
         * 是否第一单（是则判断UI显示）/否则按照1/6的显示方式
         **/
        public boolean isCombineOrder;

        /**
         * 拆单收货地址
         */
        public String buyerSimpleAddress;

        /**
         * 收货地址
         */
        public String buyerAddress;

        /**
         * 是否需要送取验证码,是否验证码状态
         */
        public boolean isNeedVerify;

        /**
         * 取货地址
         */
        public String shipperAddress;

        /**
         * restTime is a bare long; its unit is not given in this class.
         */
        public long restTime;

        /**
         * 点对点配送信息List
         */
        public List<String> remarkList;
        /**
         * 上游系统订单状态
         */
        public String statusDes;

        /**
         * 任务ID
         */
        public long taskId;

        /**
         * 配送单修改时间标识
         */
        public String updateTime;

        /**
         * 下单人地址纬度
         */
        public double buyerLatitude;

        /**
         * 下单人地址经度
         */
        public double buyerLongitude;

        /**
         * 下单人手机号
         */
        public String buyerMobile;

        /**
         * 下单人姓名
         */
        public String buyerName;

        /**
         * 下单人电话号
         */
        public String buyerTelephone;
        /**
         * 配送备注
         */
        public String deliveryRemark;

        /**
         * 订单号
         */
        public String orderNo;

        /**
         * 帐单号
         */
        public String deliveryBillNo;

        /**
         * 发货人姓名
         */
        public String shipperName;

        /**
         * 发货人手机号
         */
        public String shipperMobile;

        /**
         * 发货人电话号
         */
        public String shipperTelephone;

        /**
         * 配送站手机
         */
        public String stationMobile;

        /**
         * 发货人纬度
         */
        public double shipperLatitude;

        /**
         * 发货人经度
         */
        public double shipperLongitude;

        /**
         * 物品清单
         */
        public List<Good> goodsList;

        /**
         * 下发给骑手的任务状态
         */
        public int taskStatus;

        /**
         * 下发给骑手的任务状态中文描述
         */
        public String taskStatusMsg;

        /**
         * 任务单号
         */
        public String taskNo;

        /**
         * isSplitData starts false through its initializer, and isCombineTitle, isCombineBottom
         * and justHasOne start false by default, so an unset item carries none of these markers.
         */
        public boolean isSplitData = false; //是否是拆单

        /*合单字段*/
        public boolean isCombineTitle; //这个item是不是合单后title
        public boolean isCombineBottom;//这个item是不是合单后导航按钮
        public boolean justHasOne;//是不是拆单只有一个合单了

        /**
         * 是否可以取消
         */
        public boolean isCanCancel() {
            // Cancellable only for allotType 1 or 3; e.g. a type 2 task or a new one with 0
            // returns false, as does a value like 5.
            return allotType == 1 || allotType == 3;
        }


    }

    /**
     * combiList entries each name a delivery order by id and number, with an int isCurrent and a
     * taskMsg string.
     */
    public static class CombineInfo implements Serializable{

        /**
         * 合单主单号
         */
        public String combinationOrderNo;

        /**
         * 同组任务单总数，大于1表示是单合单
         */
        public int combiTotal;

        /**
         * 合单信息
         */
        public List<CombineInfoDetail> combiList;


    }

    /**
     * 合单信息
     */
    public static class CombineInfoDetail implements Serializable{

        /**
         * 配送单ID
         */
        public int deliveryOrderId;

        /**
         * 配送单号
         */
        public String deliveryOrderNo;

        /**
         * 显示第几单
         */
        public int isCurrent;


        /**
         * taskMsg is free text per grouped order; the deliveryOrderId above is an int, whereas
         * OrderData.deliveryOrderId is a long, so comparing them promotes the int to long.
         */
        public String taskMsg;
    }
}
