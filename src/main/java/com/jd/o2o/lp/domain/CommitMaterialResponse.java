/*
 * Response to a material submission; its result holds only a city id string.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class CommitMaterialResponse extends HttpResponse {

    public CommitMateriaResult result;

    public static class CommitMateriaResult implements Serializable {

        private static final long serialVersionUID = -3799734408396013802L;
        /**
         * 城市id
         */
        public String cityId;
    }
}
