/*
 * Reply whose result holds one address record: province, city and district each as an int id plus
 * a name, alongside the emerContract and emerPhone strings, all in a Serializable inner class.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class GetAddressDetailResponse extends HttpResponse implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -4719865117287477800L;
    public AddressDetail result;

    public class AddressDetail implements Serializable{
        /**
         * 序列化ID
         */
        private static final long serialVersionUID = 7929945693753180696L;
        public int cityId;
        public String cityName;
        public String emerContract;
        public String emerPhone;
        public int districtId;
        public String districtName;
        public int provinceId;
        public String provinceName;
    }
}
