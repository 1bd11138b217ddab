/*
 * Reply listing prizes; each MySurprise has an award name, an image URL and an int winningState
 * taking the three values listed on it.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class MySurpriseResponse extends HttpResponse {
    public List<MySurprise> result;

    public static class MySurprise implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -5160402582351652161L;
        /**
         * 中奖的奖品名称
         *
         */
        public String awardName;
        /**
         * 中奖的奖品图片的url
         */
        public String awardImageUrl;
        /**
         * 中奖状态 0是未中奖 1是已中奖 2处理中
         */
        public int winningState;
    }
}
