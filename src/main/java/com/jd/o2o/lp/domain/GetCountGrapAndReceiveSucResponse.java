/*
 * Reply whose result is a bare int count instead of a nested object.
 */
package com.jd.o2o.lp.domain;

public class GetCountGrapAndReceiveSucResponse extends HttpResponse {
    /**
     * 在此用户所在城市内 当天抢单成功订单
     */
    public int result;
}
