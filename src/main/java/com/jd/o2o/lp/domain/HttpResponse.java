/*
 * Base class for the server replies here: subclasses shown add a result field, while these shared
 * fields and checks classify a reply by comparing its code string with HttpResponseCode constants.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.parcel.AbstractParcelable;
import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.config.HttpResponseCode;

import java.io.Serializable;

public class HttpResponse extends AbstractParcelable implements Serializable {

    /**
     * 服务器响应状态码
     */
    public String code;
    /**
     * 消息
     */
    public String msg;
    /**
     * 扩展项
     */
    public String header;
    /**
     * 扩展项
     */
    public Foot foot;
    /**
     * 请求分页标记信息
     */
    public Page page;

    /**
     * 服务器返回成功
     */
    public boolean isOkStatus() {
        // The constant is the receiver of equals, so a null code is never dereferenced here.
        return HttpResponseCode.SUCCESS.getCode().equals(code);
    }

    /**
     * 接口重定向
     */
    public boolean isRedirectStatus() {
        return HttpResponseCode.REDIRECT.getCode().equals(code);
    }

    /**
     * 单点登录失败
     */
    public boolean isSingleLoginFail() {
        // True when code matches either of the two login-related constants.
        return HttpResponseCode.GW_LOGIN_SESSION_EXPIRED.getCode().equals(code) ||
                HttpResponseCode.GW_PLEASE_LOGIN.getCode().equals(code);
    }

    /**
     * 返回应该强制升级
     */
    public boolean isFroceUpdate() {
        // Matches the force-update code whatever msg says; isForceUpdate adds the msg test.
        return HttpResponseCode.GW_FORCE_UPDATE.getCode().equals(code);
    }

    /**
     * 非页面重定向时应该强制升级
     */
    public boolean isForceUpdate() {
        // With code GW_FORCE_UPDATE, a msg equal to REDIRECT_MSG gives false, while a null or any
        // other msg gives true.
        boolean forceUpdate = !REDIRECT_MSG.equals(msg)
                && HttpResponseCode.GW_FORCE_UPDATE.getCode().equals(code);
        return forceUpdate;
    }

    private static final String REDIRECT_MSG = "页面重定向";

    @Override
    public String toString() {
        String resultString = null;
        try {
            // If printObject throws, the stack trace and an error line are logged and toString
            // returns null.
            resultString = SAFUtils.printObject(this);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("the httpResponse is null");
        }
        return resultString;
    }
}
