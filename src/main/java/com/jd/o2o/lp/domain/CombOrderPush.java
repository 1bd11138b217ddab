/*
 * Push payload for merged orders: the enum key, a list of delivery order numbers, the user
 * message, a banner title and income text, a "0"/"1" premium flag and a single order number.
 * Public fields only, with no behaviour.
 */
package com.jd.o2o.lp.domain;

import java.util.List;

public class CombOrderPush {



    /**
     * 当前合单枚举key
     */
    public int pushKeyEnumKey;
    
    /**
     * 配送单号列表【Array类型】
     */
    public  List<String>  deliveryOrderNos  ;       

    /**
     * 通知信息【用户接收提示】
     */
     public String  orderMessage ; 

     /**
      * 通知标题【用于横栏标题】
      */

      public String  title;

      /**
       * 收入详情【用于横栏信息】
       */
      public String moneyMessage;

      /**
       * 是否全部运费【溢价】
       */

      public   String freightMoney;  //  0 : 否  1: 是

        /**
         * 单号
         */
        public String deliveryOrderNo;
}
