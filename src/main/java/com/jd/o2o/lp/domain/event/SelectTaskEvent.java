package com.jd.o2o.lp.domain.event;

public class SelectTaskEvent {
    public static enum TaskStatus {
        /**
         * The empty parentheses call the implicit constructor and add nothing; declaration order
         * fixes ordinal().
         */
        ALL(), PICKING(), DELIVERYING(), HISTORY();//未完成 待取货 派送中 历史订单
    }

    public TaskStatus taskStatus;
}
