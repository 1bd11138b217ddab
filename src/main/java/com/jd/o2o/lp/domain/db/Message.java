/*
 * ORM row for a received push message, stored in table push_message. The map constructor fills
 * each column from a parsed push payload, and the two-argument constructor builds a message that
 * has only a description and a type. getPushTypeByCode maps the stored type code to a PushMessage
 * enum value, and deleteAll empties the table.
 */
package com.jd.o2o.lp.domain.db;

import cn.zenrorio.saf.orm.DBDomain;
import cn.zenrorio.saf.orm.annotation.Column;
import cn.zenrorio.saf.orm.annotation.Table;

import com.jd.o2o.lp.domain.PushMessage;

import java.io.Serializable;
import java.util.Map;

/**
 * 消息推送类
 *
 */
@Table(name = "push_message")
public class Message extends DBDomain implements Serializable {
    public static final int MAX_NUM = 5000;
    /**
     * Fifteen days in milliseconds: 15 × 86,400,000 = 1,296,000,000, which still fits in an int.
     */
    public static final int days = 15 * 24 * 60 * 60 * 1000; // 15天

    @Column(name = "delivery_order_no", length = 50)
    public String deliveryOrderNo;

    @Column(name = "delivery_task_no", length = 50)
    public String deliveryTaskNo;

    @Column(name = "push_type", length = 5)
    public int pushType;

    @Column(name = "desc", length = 100)
    public String desc;

    @Column(name = "push_time", length = 50)
    public String pushTime;

    @Column(name = "delivery_man_id", length = 100)
    public String deliveryManId;

    @Column(name = "push_id", length = 100)
    public String pushId;

    @Column(name = "create_time", length = 20)
    public long createTime;

    private static final long serialVersionUID = -8355077302093419539L;


    /**
     * 业务消息
     */
    public Message(final String desc, final int pushType) {
        // The order, task, time and id fields stay null, and createTime stays 0.
        this.desc = desc;
        this.pushType = pushType;
    }

    /**
     * 业务消息
     */
    public Message(final Map<String, Object> jsonReport) {
        // A null or empty map leaves every field at its Java default (null, pushType 0, createTime
        // 0). Missing keys give "" or pushType -1. A value that is present must already have the
        // field's type, or the cast throws ClassCastException.
        if (jsonReport != null && !jsonReport.isEmpty()) {
            //订单号
            this.deliveryOrderNo = (String) (jsonReport.containsKey("deliveryOrderNo") ? jsonReport.get("deliveryOrderNo") : "");
            //任务号
            this.deliveryTaskNo = (String) (jsonReport.containsKey("deliveryTaskNo") ? jsonReport.get("deliveryTaskNo") : "");
            //推送类型
            this.pushType = (Integer) (jsonReport.containsKey("pushType") ? jsonReport.get("pushType") : -1);
            //描述
            this.desc = (String) (jsonReport.containsKey("desc") ? jsonReport.get("desc") : "");
            //推送时间
            this.pushTime = (String) (jsonReport.containsKey("pushTime") ? jsonReport.get("pushTime") : "");
            //配送员Id
            this.deliveryManId = (String) (jsonReport.containsKey("deliveryManId") ? jsonReport.get("deliveryManId") : "");
            //推送消息id
            this.pushId = (String) (jsonReport.containsKey("pushId") ? jsonReport.get("pushId") : "");
            //记录时间
            this.createTime = System.currentTimeMillis();

        }
    }



    /**
     * 通过code获取枚举
     */
    public PushMessage.MessagePushEnum getPushTypeByCode() {
        // Passes the stored pushType to PushMessage.MessagePushEnum for the lookup, including -1
        // when the payload had no type.
        return PushMessage.MessagePushEnum.getPushEnumByCode(pushType);
    }

    public Message() {

    }

    public static void deleteAll() {
        // A throwaway instance is created only to reach the inherited executeQuery, because this
        // method is static.
        new Message().executeQuery("delete from push_message");
    }
}
