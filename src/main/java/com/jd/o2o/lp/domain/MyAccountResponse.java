/*
 * Reply with account balance data: one DataResult whose fields, amounts included, are all strings
 * named in snake_case, with signing fields alongside.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * 我的账户余额数据
 */
public class MyAccountResponse extends HttpResponse {

    public DataResult result;

    /**
     * 我的账户余额数据展示
     */
    public static class DataResult implements Serializable {

        /**
         * 序列号ID
         */
        private static final long serialVersionUID = -1604223372334476232L;

        /**
         * 返回状态代码
         */
        public String response_code;
        /**
         * These response code, time and message strings sit inside the result, apart from the
         * outer code and msg of HttpResponse, so isOkStatus does not look at them.
         */
        public String response_datetime;
        public String response_message;

        /**
         * 商户账户【不显示】
         */
        public String customer_no;

        /**
         * 返回提交订单号【不显示】
         */
        public String out_trade_no;

        /**
         * Amounts such as this one are strings, so they must be parsed before any comparison or
         * sum.
         */
        public String account_amount;

        /**
         * 本期入账
         */
        public String wallet_amount;

        public String frozen_amount;

        /**
         * 可用余额
         */
        public String available_amount;

        public String cash_deposit;

        /**
         * 余额说明
         */
        public String balance_description;

        /**
         * 交易明细数据
         */
        public String buyer_info;

        /**
         * 签名方式
         */
        public String sign_type;

        /**
         * 签名字符串
         */
        public String sign_data;

        public String use_temp_amount;

        public String temp_amount;

        public String account_currency;

        public String recharge;

        public String creditAmount;

        public String disPlay;

    }
}
