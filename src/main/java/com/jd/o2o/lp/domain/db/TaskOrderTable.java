/*
 * ORM row that caches one delivery task and its order in table task_order_db, so task lists can be
 * stored and read locally. The constructor copies a task received in AlreadyTaskResponse field by
 * field. The query methods read, update and delete rows by task number or by task status, or act
 * on the whole table. Status values are passed as Strings and bound into the SQL as parameters.
 */
package com.jd.o2o.lp.domain.db;

import cn.zenrorio.saf.orm.DBDomain;
import cn.zenrorio.saf.orm.annotation.Column;
import cn.zenrorio.saf.orm.annotation.Table;
import cn.zenrorio.saf.utils.Lists;

import com.jd.o2o.lp.domain.AlreadyTaskResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务订单表
 *
 */
@Table(name = "task_order_db")
public class TaskOrderTable extends DBDomain {
    @Column(name = "task_id", length = 24, notNull = false)
    public long taskId;

    @Column(name = "delivery_order_id", length = 4, notNull = false)
    public long deliveryOrderId;

    @Column(name = "task_no", length = 24, notNull = false)
    public String taskNo;

    @Column(name = "shipper_address", length = 100, notNull = false)
    public String shipperAddress;

    @Column(name = "buyer_address", length = 100, notNull = false)
    public String buyerAddress;

    @Column(name = "order_total_money", length = 24, notNull = false)
    public double orderTotalMoney;

    /**
     * The column name is spelled differently from the field; SQL and the stored table use the
     * column name, so changing it changes the schema.
     */
    @Column(name = "order_disconut_money", length = 24, notNull = false)
    public double orderDiscountMoney;

    @Column(name = "order_buyer_payment", length = 24, notNull = false)
    public double orderBuyerPayment;

    @Column(name = "order_seller_price", length = 24, notNull = false)
    public double orderSellerPrice;

    @Column(name = "shipper_telephone", length = 24, notNull = false)
    public String shipperTelephone;

    @Column(name = "shipper_mobile", length = 24, notNull = false)
    public String shipperMobile;

    @Column(name = "buyer_telephone", length = 24, notNull = false)
    public String buyerTelephone;

    @Column(name = "buyer_mobile", length = 24, notNull = false)
    public String buyerMobile;

    @Column(name = "buyer_name", length = 24, notNull = false)
    public String buyerName;

    @Column(name = "buyer_longitude", length = 24, notNull = false)
    public double buyerLongitude;

    @Column(name = "buyer_latitude", length = 24, notNull = false)
    public double buyerLatitude;

    @Column(name = "shipper_longitude", length = 24, notNull = false)
    public double shipperLongitude;

    @Column(name = "shipper_latitude", length = 24, notNull = false)
    public double shipperLatitude;

    /**
     * Read and written by findTaskByTaskStatus, updateTaskByTaskStatus and deleteTaskByTaskStatus,
     * which bind the status as a String parameter.
     */
    @Column(name = "task_status", length = 24, notNull = false)
    public int taskStatus;

    @Column(name = "task_status_msg", length = 24, notNull = false)
    public String taskStatusMsg;

    @Column(name = "pre_deliverytime", length = 24, notNull = false)
    public long preDeliveryTime;

    @Column(name = "grab_time", length = 24, notNull = false)
    public long grabTime;

    @Column(name = "allot_type", length = 24, notNull = false)
    public int allotType;

    @Column(name = "update_time", length = 24, notNull = false)
    public String updateTime;

    @Column(name = "bonus", length = 24, notNull = false)
    public String bonus;

    @Column(name = "rest_time", length = 24, notNull = false)
    public long restTime;

    @Column(name = "buyer_simple_address", length = 100, notNull = false)
    public String buyerSimpleAddress;

    @Column(name = "status_des", length = 24, notNull = false)
    public String statusDes;

    @Column(name = "delivery_order_no", length = 24, notNull = false)
    public String deliveryOrderNo;

    @Column(name = "order_pay_type_des", length = 24, notNull = false)
    public String orderPayTypeDes;

    @Column(name = "delivery_remark", length = 24, notNull = false)
    public String deliveryRemark;

    @Column(name = "shipper_name", length = 24, notNull = false)
    public String shipperName;

    @Column(name = "delivery_bill_no", length = 24, notNull = false)
    public String deliveryBillNo;

    @Column(name = "src_order_no", length = 24, notNull = false)
    public String srcOrderNo;

    @Column(name = "order_pay_mode", length = 4, notNull = false)
    public int orderPayMode;

    @Column(name = "station_mobile", length = 24, notNull = false)
    public String stationMobile;

    @Column(name = "source_sys_id", length = 24, notNull = false)
    public String sourceSysId;

    @Column(name = "is_need_verify", length = 24, notNull = false)
    public boolean isNeedVerify;

    @Column(name = "biz_type", length = 24, notNull = false)
    public String bizType;

    @Column(name = "order_no", length = 24, notNull = false)
    public String orderNo;

    @Column(name = "city_id", length = 24, notNull = false)
    public String cityId;

    /**
     * Copied from the task like the three combine flags below; nothing here computes them.
     */
    @Column(name = "combi_total", length = 50, notNull = false)
    public int combiTotal;

    @Column(name = "is_combiorder", length = 24, notNull = false)
    public boolean isCombineOrder;

    @Column(name = "is_combititle", length = 24, notNull = false)
    public boolean isCombineTitle;

    @Column(name = "is_combibottom", length = 24, notNull = false)
    public boolean isCombineBottom;

    /**
     * This column and the two below are named in camelCase, unlike the snake_case columns above;
     * SQL must use these exact names.
     */
    @Column(name = "preDeliveryTimeMsg", length = 24, notNull = false)
    public String preDeliveryTimeMsg;

    @Column(name = "combineBonus", length = 24, notNull = false)
    public String combineBonus;  //组合单中的奖励

    @Column(name = "premiumAmount", length = 24, notNull = false)
    public String premiumAmount;  //保费金额

    @Column(name = "combinePreAmount", length = 24, notNull = false)
    public String combinePreAmount;  //组合单预付金额

    /**
     * Empty instance on which the query methods can be called.
     */
    public TaskOrderTable() {
    }

    /**
     * Copies the task field by field. combineBonus, premiumAmount and combinePreAmount are not set
     * here and stay null, and a null item throws NullPointerException on the first field read.
     */
    public TaskOrderTable(final AlreadyTaskResponse.Task item) {
        taskId = item.taskId;
        deliveryOrderId = item.deliveryOrderId;
        taskNo = item.taskNo;
        shipperAddress = item.shipperAddress;
        buyerAddress = item.buyerAddress;
        orderTotalMoney = item.orderTotalMoney;
        orderDiscountMoney = item.orderDiscountMoney;
        orderBuyerPayment = item.orderBuyerPayment;
        orderSellerPrice = item.orderSellerPrice;
        shipperTelephone = item.shipperTelephone;
        shipperMobile = item.shipperMobile;
        buyerTelephone = item.buyerTelephone;
        buyerMobile = item.buyerMobile;
        buyerName = item.buyerName;
        buyerLongitude = item.buyerLongitude;
        buyerLatitude = item.buyerLatitude;
        shipperLongitude = item.shipperLongitude;
        shipperLatitude = item.shipperLatitude;
        taskStatus = item.taskStatus;
        taskStatusMsg = item.taskStatusMsg;
        preDeliveryTime = item.preDeliveryTime;
        grabTime = item.grabTime;
        allotType = item.allotType;
        updateTime = item.updateTime;
        bonus = item.bonus;
        restTime = item.restTime;
        buyerSimpleAddress = item.buyerSimpleAddress;
        statusDes = item.statusDes;
        deliveryOrderNo = item.deliveryOrderNo;
        orderPayTypeDes = item.orderPayTypeDes;
        deliveryRemark = item.deliveryRemark;
        shipperName = item.shipperName;
        deliveryBillNo = item.deliveryBillNo;
        srcOrderNo = item.srcOrderNo;
        orderPayMode = item.orderPayMode;
        stationMobile = item.stationMobile;
        sourceSysId = item.sourceSysId;
        isNeedVerify = item.isNeedVerify;
        bizType = item.bizType;
        orderNo = item.orderNo;
        cityId = item.cityId;
        combiTotal = item.combiTotal;
        isCombineOrder = item.isCombineOrder;
        isCombineTitle = item.isCombineTitle;
        isCombineBottom = item.isCombineBottom;
        preDeliveryTimeMsg = item.preDeliveryTimeMsg;
    }

    public List<TaskOrderTable> findAllTask() {
        // Returns whatever executeQuery gives back, unlike findTaskByTaskStatus, which replaces a
        // result that Lists.isBlank flags with a new list.
        final List<TaskOrderTable> taskOrderDbList = this.executeQuery("select * from task_order_db");
        return taskOrderDbList;
    }

    /**
     * 查询出指定状态的订单
     */
    public List<TaskOrderTable> findTaskByTaskStatus(final String taskStatus) {
        // The status is bound to the single placeholder, so its value is never spliced into the
        // SQL text.
        final List<TaskOrderTable> taskList =  executeQuery("select * from task_order_db where task_status = ?",
                taskStatus);
        // When Lists.isBlank flags the result, a new empty ArrayList is returned in its place, so
        // callers can iterate it directly.
        return Lists.isBlank(taskList)? new ArrayList<>() :taskList;
    }

    /**
     * 修改订单的状态
     */
    public void updateTaskByTaskStatus(final String taskNo, final String taskStatus) {
        // Values are bound in placeholder order, status first and task number second, which is the
        // reverse of the parameter list; every row with that task number is updated.
        executeQuery("update task_order_db set task_status = ? where task_no = ?",
                taskStatus, taskNo);

    }


    /**
     * 根据订单号删除订单
     */
    public void deleteOrderByTaskNo(final String taskNo) {
        // Deletes every row with this task number, not just the first one.
        executeQuery("delete from task_order_db where task_no = ?",
                taskNo);
    }

    /**
     * 删除指定状态的订单
     */
    public void deleteTaskByTaskStatus(final String taskStatus) {
        // Removes every row whose status matches the given value.
        executeQuery("delete from task_order_db where task_status = ?", taskStatus);
    }

    /**
     * 删除所有订单
     */
    public void deleteTask() {
        // Empties the whole table; the fields of the instance it is called on play no part in the
        // delete.
        executeQuery("delete from task_order_db");
    }
}
