package com.jd.o2o.lp.utils;

/**
 * 提交申请到 服务器的接口签名
 */

public interface ISetSignKey {
    //设置签名
    void setSignKey(String key);

    /**
     * Returns the text the signature is computed from.
     */
    String getJsonStr();
}
