/*
 * Push payload naming a courier id and a city code, plus the push enum key and its type name.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class CityIdPushModel implements Serializable {

    private static final long serialVersionUID = -5777895813409753008L;
    /**
     * 用户枚举key
     */
    public int pushKeyEnumKey;
    
    /**
     * 用户枚举 value
     */
    public String pushKeyEnumType;
    
    /**
     * 配送员id
     */
    public long deliveryManId;
    
    /**
     * 城市编码
     */
    public String cityId;
}
