/*
 * Reply listing activities; each MyGame carries its name, number, type, image and page link, share
 * title, text and link, an int participation rule and an end time kept as a string.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class MyGamesResponse extends HttpResponse {
    public List<MyGame> result;

    /**
     * endTime is a raw string, and activityType and participateRule are bare ints, with no parsing
     * or mapping done here.
     */
    public static class MyGame implements Serializable {
        /**
         * 序列化反序列化 ID
         *
         */
        private static final long serialVersionUID = -4909918017086632870L;

        /**
         * 分享类容
         */
        public String shareMsg;
        /**
         * 活动结束时间
         *
         */
        public String endTime;
        /**
         * 分享链接
         */
        public String shareUrl;
        /**
         * 分享标题
         */
        public String shareTitle;
        /**
         * 参与规则
         */
        public int participateRule;
        /**
         * 活动名称
         */
        public String activityName;
        /**
         * 活动链接
         */
        public String activityUrl;
        /**
         * 活动类型
         *
         */
        public int activityType;
        /**
         * 活动编号
         */
        public String activityNo;
        /**
         * 活动图片url
         */
        public String activityImageUrl;
    }
}
