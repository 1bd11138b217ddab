/*
 * Reply with a month-income summary: a double total plus one IncomeVO per month, each with its
 * income, delivery order count, status and day-by-day entries.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class MonthIncomeResponse extends HttpResponse {
    public MonthIncomeResult result;

    public static class MonthIncomeResult implements Serializable {

        /**
         * 序列化反序列化标示
         */
        private static final long serialVersionUID = 392688172890838397L;
        /**
         * 月收入总金额
         */
        public double total;
        /**
         * 月收入详情列表
         */
        public List<IncomeVO> incomeList;
    }

    /**
     * Day entries reuse DayIncomeResponse.EveryDayIncomeVO, so a change to that class also changes
     * what this list holds.
     */
    public static class IncomeVO implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -5021089466347187557L;

        /**
         * 月份
         */
        public String month;
        /**
         * 该月总收入
         */
        public double allIncome;
        /**
         * 配送订单总量
         */
        public long totalDeliveryOrderNum;
        /**
         * 每天收入单量
         */
        public List<DayIncomeResponse.EveryDayIncomeVO> incomeDayList;
        /**
         * 状态 1已入账 0待入账
         */
        public int status;
    }
}
