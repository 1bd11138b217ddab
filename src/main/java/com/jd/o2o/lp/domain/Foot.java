/*
 * Serializable pair of a host string and a long opt, held in HttpResponse.foot.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class Foot implements Serializable {
    /**
     * 序列化反序列化 ID
     */
    private static final long serialVersionUID = -4679446233835046196L;
    public String host;
    public long opt;
}
