/*
 * Reply describing the city tree: result wraps a list of cities, each City lists its districts,
 * and each District names its city through parentId. Every level extends AbstractParcelable and
 * also implements Serializable, so the tree can be passed on either way.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.parcel.AbstractParcelable;

import java.io.Serializable;
import java.util.List;

public class GetCityAndDistrictResponse extends HttpResponse implements Serializable {
    /**
     * 序列化反序列化ID
     */
    private static final long serialVersionUID = -7960128263679168478L;

    public CityAndDistrictResult result;

    public static class CityAndDistrictResult extends AbstractParcelable implements Serializable{
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = 7192673418466615550L;
        /**
         * Cities arrive in the order of the reply; nothing here sorts or indexes them.
         */
        public List<City> cities;
    }

    public static class City extends AbstractParcelable implements Serializable{
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = 7088983260414453490L;
        /**
         * 城市ID
         */
        public int id;
        /**
         * 城市名
         */
         public String fullName;
        /**
         * 区县列表
         */
         public List<District> districts;
    }

    /**
     * A District with parentId 10 belongs in the districts list of the City whose id is 10.
     */
    public static class District extends AbstractParcelable implements Serializable{
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = 5844589828255858412L;
        /**
         * 区县ID
         */
        public int id;
        /**
         * 区县名
         */
        public String fullName;
        /**
         * 所属城市ID
         */
        public int parentId;
    }
}
