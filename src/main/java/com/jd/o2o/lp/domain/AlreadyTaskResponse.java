/*
 * Carries the list of tasks a courier already holds. Each Task bundles order, address, contact,
 * money, status and merge-group data. A Task can be built from a TaskOrderTable row, which copies
 * most but not all columns. The merge flags (isCombineOrder, isCombineTitle, isCombineBottom,
 * justHasOne, isSplitData, combineBonus, combiTotal, remarkList) are filled in afterwards by
 * CombineToOrder.combineToOrders, which flattens grouped tasks into one display list through the
 * setters below.
 */
package com.jd.o2o.lp.domain;

import com.jd.o2o.lp.domain.db.TaskOrderTable;

import java.io.Serializable;
import java.util.List;

public class AlreadyTaskResponse extends HttpResponse {

    /**
     * Tasks as received; pass them through CombineToOrder.combineToOrders to get a flat list in
     * which each merged group is replaced by its members.
     */
    public List<Task> result;

    /**
     * A Task is both a single order row and, through combiList, the holder of a merged group of
     * such rows.
     */
    public static class Task implements Serializable {

        private static final long serialVersionUID = -1604223372334476232L;
        /**
         * 任务ID,配送单ID
         */
        public long taskId;
        public long deliveryOrderId;
        /**
         * 任务编号
         */
        public String taskNo;
        /**
         * 商家地址
         */
        public String shipperAddress;
        /**
         * 买家地址
         */
        public String buyerAddress;
        /**
         * 用户应付金额
         */
        public double orderTotalMoney;
        /**
         * 优惠金额
         */
        public double orderDiscountMoney;
        /**
         * 订单实付金额
         */
        public double orderBuyerPayment;
        /**
         * 商家价格（商家代收货款金额）
         */
        public double orderSellerPrice;
        /**
         * 商家固话
         */
        public String shipperTelephone;
        /**
         * 商家手机
         */
        public String shipperMobile;
        /**
         * 买家固定电话
         */
        public String buyerTelephone;
        /**
         * 买家手机
         */
        public String buyerMobile;
        /**
         * 买家姓名
         */
        public String buyerName;
        /**
         * 买家地址经度
         */
        public double buyerLongitude;
        /**
         * 买家地址纬度
         */
        public double buyerLatitude;
        /**
         * 商家经度
         */
        public double shipperLongitude;
        /**
         * 商家纬度
         */
        public double shipperLatitude;
        /**
         * 任务状态 1-未配送 2-配送中 3-已收货 4-拒收完成 5-拒收中
         */
        public int taskStatus;
        /**
         * 任务状态文字描述
         */
        public String taskStatusMsg;
        /**
         * 任务期望送达时间
         */
        public long preDeliveryTime;
        /**
         * 抢单时间
         */
        public long grabTime;
        /**
         * 分配类型
         */
        public int allotType;
        /**
         * 更新时间
         */
        public String updateTime;
        /**
         * Kept as a String; for a merged group, CombineToOrder copies the holder's bonus onto the
         * group's first member as combineBonus.
         */
        public String bonus;
        /**
         * 剩余时间
         */
        public long restTime;
        /**
         * 买家收货地址（简要地址）
         */
        public String buyerSimpleAddress;
        /**
         * 配送单状态文字说明
         */
        public String statusDes;
        /**
         * 京东配送单号
         */
        public String deliveryOrderNo;
        /**
         * 支付方式描述
         */
        public String orderPayTypeDes;
        /**
         * 配送备注信息
         */
        public String deliveryRemark;
        /**
         * 商家姓名
         */
        public String shipperName;
        /**
         * 运单号
         */
        public String deliveryBillNo;
        /**
         * 原订单号
         */
        public String srcOrderNo;
        /**
         * 支付方式 0：余额支付 1：在线支付 2：货到付款
         */
        public int orderPayMode;
        /**
         * 商家站点手机
         */
        public String stationMobile;
        /**
         * 系统头
         */
        public String sourceSysId;
        /*
         * 是否需要输入核对金额(0否,1是)
         */
        public boolean isNeedVerify;
        /**
         * Not copied by the table-row constructor, so it stays 0 on tasks built that way.
         */
        public int isGroup;
        /**
         * 合单id
         */
        public String combinationOrderNo;
        /**
         * 合单收入
         */
        public String combinePreAmount;
        /**
         * 单数综合（包含合单数）
         */
        public int orderCount;
        /**
         * 差价
         */
        public String differenceAmount;
        /**
         * 溢价金额
         */
        public String premiumAmount;
        /**
         * 业务类型（1：酒水饮料；2：生鲜食品； 3：大件商品；4：小件商品；5：鲜花；6:到家服务 7:美食外卖
         */
        public String bizType;
        /**
         * 业务类型（1：酒水饮料；2：生鲜食品； 3：大件商品；4：小件商品；5：鲜花；6:到家服务 7:美食外卖 8 预约日配）
         */
        public String bizTypeDes;
        /**
         * Copied from the table row along with preDeliveryTime.
         */
        public String preDeliveryTimeMsg;
        /**
         * 订单编号
         */
        public String orderNo;
        /**
         * 城市Id
         */
        public String cityId;
        /**
         * Not filled by the table-row constructor, so it is null on tasks built that way.
         */
        public List<Good> goodsList;
        // 是否合单
        public boolean isCombineOrder;
        // 合单标题
        public boolean isCombineTitle;
        // 是否合单的底
        public boolean isCombineBottom;
        // 是否只有一个合单
        public boolean justHasOne;
        // 合单收入
        public String combineBonus;
        // 合单总数
        public int combiTotal;
        /**
         * Members of a merged group. When this list is non-empty, CombineToOrder outputs these
         * members instead of the holder itself. Only the holder's bonus, combiTotal and remarkList
         * are carried onto the first member.
         */
        public List<Task> combiList;


        /**
         * True only for allotType 1 or 3. Every other value gives false, including the default 0
         * on a fresh Task.
         */
        public boolean isCanCancel() {
                return allotType == 1 || allotType == 3;
        }

        // 是否已拆分为列表项
        public boolean isSplitData;


        /**
         * Leaves every field at its Java default (null, 0 or false); the table-row constructor is
         * the other way to build a Task.
         */
        public Task() {
        }

        public List<String> remarkList; // 备注

        /**
         * Copies fields one by one from the row. It leaves isGroup, combinationOrderNo,
         * combinePreAmount, orderCount, differenceAmount, bizTypeDes, goodsList, justHasOne,
         * combineBonus, combiList, isSplitData and remarkList at their defaults.
         */
        public Task(TaskOrderTable taskTable) {
            this.taskId = taskTable.taskId;
            this.deliveryOrderId = taskTable.deliveryOrderId;
            this.taskNo = taskTable.taskNo;
            this.shipperAddress = taskTable.shipperAddress;
            this.buyerAddress = taskTable.buyerAddress;
            this.orderTotalMoney = taskTable.orderTotalMoney;
            this.orderDiscountMoney = taskTable.orderDiscountMoney;
            this.orderBuyerPayment = taskTable.orderBuyerPayment;
            this.orderSellerPrice = taskTable.orderSellerPrice;
            this.shipperTelephone = taskTable.shipperTelephone;
            this.shipperMobile = taskTable.shipperMobile;
            this.buyerTelephone = taskTable.buyerTelephone;
            this.buyerMobile = taskTable.buyerMobile;
            this.buyerName = taskTable.buyerName;
            this.buyerLongitude = taskTable.buyerLongitude;
            this.buyerLatitude = taskTable.buyerLatitude;
            this.shipperLongitude = taskTable.shipperLongitude;
            this.shipperLatitude = taskTable.shipperLatitude;
            this.taskStatus = taskTable.taskStatus;
            this.taskStatusMsg = taskTable.taskStatusMsg;
            this.preDeliveryTime = taskTable.preDeliveryTime;
            this.grabTime = taskTable.grabTime;
            this.allotType = taskTable.allotType;
            this.updateTime = taskTable.updateTime;
            this.bonus = taskTable.bonus;
            this.restTime = taskTable.restTime;
            this.buyerSimpleAddress = taskTable.buyerSimpleAddress;
            this.statusDes = taskTable.statusDes;
            this.deliveryOrderNo = taskTable.deliveryOrderNo;
            this.orderPayTypeDes = taskTable.orderPayTypeDes;
            this.deliveryRemark = taskTable.deliveryRemark;
            this.shipperName = taskTable.shipperName;
            this.deliveryBillNo = taskTable.deliveryBillNo;
            this.srcOrderNo = taskTable.srcOrderNo;
            this.orderPayMode = taskTable.orderPayMode;
            this.stationMobile = taskTable.stationMobile;
            this.sourceSysId = taskTable.sourceSysId;
            this.isNeedVerify = taskTable.isNeedVerify;
            this.bizType = taskTable.bizType;
            this.orderNo = taskTable.orderNo;
            this.cityId = taskTable.cityId;
            this.combiTotal = taskTable.combiTotal;
            this.isCombineOrder = taskTable.isCombineOrder;
            this.isCombineTitle = taskTable.isCombineTitle;
            this.isCombineBottom = taskTable.isCombineBottom;
            this.premiumAmount = taskTable.premiumAmount;
            this.preDeliveryTimeMsg = taskTable.preDeliveryTimeMsg;
        }

        /**
         * These bean-style accessors read and write the same public fields, so a direct field
         * write and a setter call have the same effect.
         */
        public boolean isCombineTitle() {
            return isCombineTitle;
        }

        public boolean isCombineOrder() {
            return isCombineOrder;
        }

        public void setCombineOrder(boolean combineOrder) {
            isCombineOrder = combineOrder;
        }

        public void setCombineTitle(boolean combineTitle) {
            isCombineTitle = combineTitle;
        }

        public int getCombiTotal() {
            return combiTotal;
        }

        public void setCombiTotal(int combiTotal) {
            this.combiTotal = combiTotal;
        }

        public String getCombineBonus() {
            return combineBonus;
        }

        public void setCombineBonus(String combineBonus) {
            this.combineBonus = combineBonus;
        }

        public boolean isCombineBottom() {
            return isCombineBottom;
        }

        public void setCombineBottom(boolean combineBottom) {
            isCombineBottom = combineBottom;
        }

        /**
         * CombineToOrder passes the holder's list reference to the first member, so the two tasks
         * then share one list object.
         */
        public List<String> getRemarkList() {
            return remarkList;
        }

        public void setRemarkList(List<String> remarkList) {
            this.remarkList = remarkList;
        }

        public boolean isJustHasOne() {
            return justHasOne;
        }

        /**
         * CombineToOrder sets this true only when a group holds exactly one member, and false for
         * every member of a larger group.
         */
        public void setJustHasOne(boolean justHasOne) {
            this.justHasOne = justHasOne;
        }

        public boolean isSplitData() {
            return isSplitData;
        }

        /**
         * CombineToOrder sets this true on every task it outputs, whether merged or not.
         */
        public void setSplitData(boolean splitData) {
            isSplitData = splitData;
        }
    }

}
