/*
 * Exam result response carrying counts of correct and wrong answers, the total score, a pass flag
 * of 1 or 2, and a message.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

/**
 * 考试结果
 */
public class ExamResultResponse extends HttpResponse {

    public ExamResult result;

    public static class ExamResult implements Serializable {
        private static final long serialVersionUID = -3051973738750944170L;
        // 正确数
        public long correctNum;
        // 错误数
        public long errorNum;
        // 总得分
        public long totalScore;
        /**
         * 1:考试合格 2:考试不合格
         */
        public int passFlag;

        public String msg;
    }
}
