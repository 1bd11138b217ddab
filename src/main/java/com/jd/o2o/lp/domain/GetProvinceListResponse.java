/*
 * Reply listing provinces, each only an int id and a full name, held in a Serializable inner
 * class.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class GetProvinceListResponse extends HttpResponse {
    public List<Province> result;

    public class Province implements Serializable {
        /**
         * 序列化反序列化 ID
         */
        private static final long serialVersionUID = -3349724186218394096L;
        /**
         * 省市id
         */
        public int id;
        /**
         * 省市名字
         */
        public String fullName;
    }
}
