/*
 * Serializable wallet record that tells whether the courier must still register with the bank and,
 * if so, where to go and what to send. needBankRegist decides which path is taken. registUrl holds
 * the address and registParamsMap holds the prepared request parameters, including the encrypted
 * data and the signature. Several of those parameters also appear as top-level fields.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * 钱包
 *
 */
public class WalletInfo implements Serializable{
    /**
     * Fixed so that serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = -8863468769560376000L;
    /**
     * 是否需要去银行注册 ， true 去注册， false 不用
     */
    public boolean needBankRegist;
    /**
     * 银行准备好的参数
     */
    public RegistParamsMap registParamsMap;

    /**
     * 用户在银行注册的 地址
     */
    public String registUrl;
    /**
     * 商户号
     */
    public String ui_code;
    /**
     * 银行分配的用户号
     */
    public String customer_no;
    /**
     * 银行分配的户主姓名 code
     */
    public String out_customer_code;
    /**
     * 用户类型
     */
    public String customer_type;
    /**
     * 银行返回的 结果页面
     */
    public String return_url;
    public String extend_params;


    /**
     * 银行准备好的参数
     */
    public static class RegistParamsMap implements Serializable{

        /**
         * 商户号
         */
        public String ui_code;
        /**
         * 银行分配的用户号
         */
        public String customer_no;
        /**
         * 需要加密的数据
         */
        public String encrypt_data;
        /**
         * 加密方式
         */
        public String encrypt_type;
        /**
         * 请求 时间
         */
        public String request_datetime;
        /**
         * 签名数据
         */
        public String sign_data;
        /**
         * 签名方式
         */
        public String sign_type;
        /**
         * 银行分配的户主姓名 code
         */
        public String out_customer_code;
        /**
         * 用户类型
         */
        public String customer_type;
        /**
         * 银行返回的 结果页面
         */
        public String return_url;
    }

}
