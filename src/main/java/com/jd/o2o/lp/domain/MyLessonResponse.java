/*
 * Reply listing lessons as a three-level tree: each Lesson pairs a level and an access flag with
 * one Course, and each Course holds an ordered list of Step entries, each with its own completion
 * flag.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class MyLessonResponse extends HttpResponse {
    /**
     * Lessons keep the order of the reply; no sorting happens here.
     */
    public List<Lesson> result;

    /**
     * hasRight arrives ready in the reply; nothing here compares level itself to decide access.
     */
    public static class Lesson implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -8231326099778425946L;
        /**
         * 人员积分等级
         */
        public int level;
        /**
         * 课程
         */
        public Course course;
        /**
         * 预留字段
         */
        public String msg;
        /**
         * 当前级别是否有权限查看
         */
        public boolean hasRight;
    }

    public static class Course implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -1854002695871191037L;
        /**
         * 主题
         */
        public String title;
        /**
         * 子标题
         */
        public String subTitle;
        /**
         * 学分数量
         */
        public int pointLevel;
        /**
         * 课程顺序列表
         */
        public List<Step> steps;
        /**
         * 课程图片
         */
        public String titleImage;
    }

    /**
     * courseUrlType is a bare int whose values are not mapped in this class, and isDone reflects
     * the current person only.
     */
    public static class Step implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -1896313844063831534L;
        /**
         * 课程名称
         */
        public String courseName;
        /**
         * 课程跳转类型
         */
        public int courseUrlType;
        /**
         * 课程链接
         */
        public String courseUrl;
        /**
         * 当前人是否学习完成
         */
        public boolean isDone;
        /**
         * 课程图片地址
         */
        public String courseImage;
    }
}
