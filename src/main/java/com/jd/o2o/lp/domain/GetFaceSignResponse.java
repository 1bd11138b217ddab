package com.jd.o2o.lp.domain;

/**
 * description:获取人脸识别验签response
 */
public class GetFaceSignResponse extends HttpResponse {
    /**
     * 验签字符串
     */
    public String result;
}
