/*
 * Daily income response: one entry per date with the money earned and the delivery order count,
 * plus an overall total that arrives with the result and is not computed here.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class DayIncomeResponse extends HttpResponse {

    public DayIncomeResult result;

    public static class EveryDayIncomeVO implements Serializable {
        private static final long serialVersionUID = -5377951768511825229L;
        public String everyDate;
        public double money;
        public long totalDeliveryOrderNum;
    }

    public static class DayIncomeResult implements Serializable {
        private static final long serialVersionUID = 3789372056546976894L;
        public List<EveryDayIncomeVO> incomeList;
        public double total;
    }
}
