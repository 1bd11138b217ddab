/*
 * Reply listing per-month income states as pairs of int date and int value inside expenseList.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class MonthIncomeStatusResponse extends HttpResponse {
    public MonthIncomeStatus result;

    public static class MonthIncomeStatus implements Serializable {

        /**
         * 序列化反序列化标示
         */
        private static final long serialVersionUID = 7985478937087849140L;

        /**
         * 几月收入状态
         */
        public List<MonthStatus> expenseList;

    }

    /**
     * Both fields are plain ints; turning a value into a label is left to whoever reads the list.
     */
    public static class MonthStatus implements Serializable {

        /**
         * 序列化反序列化标示
         */
        private static final long serialVersionUID = -77300437383753075L;

        /**
         * 月 date
         */
        public int date;
        /**
         * 收入状态 value
         */
        public int value;
    }
}
