/*
 * Generic outcome holding a success flag with a numeric code and a message; EndTaskResponse uses
 * it as its result.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class CommonResult implements Serializable {

    private static final long serialVersionUID = 1969477046929047161L;

    /**
     * 是否成功
     */
    public boolean isSuccess;

    public int resultCode;
    public String resultMsg;

}
