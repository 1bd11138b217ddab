/*
 * Reply whose result wraps a single int delivery-person status in a Serializable inner class.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class GetUserStateResponse extends HttpResponse {
    public UserStateResult result;

    public class UserStateResult implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = 7773684568317890050L;
        /**
         * 用户配送人员状态
         */
        public int status;
    }
}
