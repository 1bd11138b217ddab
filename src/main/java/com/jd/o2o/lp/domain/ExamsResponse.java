/*
 * Models a quiz reply: result holds one Exam whose questions each carry their selectable answers,
 * and Question.getResult turns the user's current selections into the string to submit. The
 * isSelect flags on answers and the free-text result field are the state that getResult reads.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class ExamsResponse extends HttpResponse {
    /**
     * Single exam per reply; as an HttpResponse subclass it is checked with the shared status
     * methods such as isOkStatus.
     */
    public Exam result;

    public static class Exam implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = 1923826651908679026L;
        /**
         * 知识 ID
         */
        public String id;
        /**
         * 知识标题
         */
        public String title;
        /**
         * 知识副标题
         */
        public String subtitle;
        /**
         * 题目列表
         */
        public List<Question> questions;
    }

    public static class Question implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -8138056819346635880L;
        /**
         * 题目序号
         */
        public String uid;
        /**
         * 题目标题
         */
        public String title;
        /**
         * 题目的类型 (单选-1 多选-2 填空-3)
         */
        public int type;
        /**
         * 填空题的 已经提交上去的答案
         */
        public String result;
        /**
         * 是否必须回答
         */
        public boolean mustAnswer;
        /**
         * 题目答案列表
         */
        public List<Answer> items;


        /**
         * 获取问题当前选项
         * @return 当前选项
         */
        public String getResult(){
            // Stays null for any type other than 1, 2 or 3, and for type 1 when no answer is
            // selected.
            String resultString = null;
            switch (type){
                case 1:
                    // Takes the first selected answer only; the inner break leaves the loop, and
                    // the break after the loop leaves the switch.
                    for(Answer itemsSingle: items){
                        if(itemsSingle.isSelect){
                            resultString = itemsSingle.uid;
                            break;
                        }
                    }
                    break;
                case 2:
                    StringBuffer sb = new StringBuffer();
                    for(Answer answer : items){
                        if(answer.isSelect){
                            // Commas go only between uids, e.g. items A, B, C with A and C
                            // selected give "A,C"; with none selected the result is an empty
                            // string, not null.
                            if(sb.length() == 0){
                                sb.append(answer.uid);
                            }else{
                                sb.append(",").append(answer.uid);
                            }
                        }
                    }
                    resultString = sb.toString();
                    break;
                case 3:
                    // Free-text answers are returned exactly as stored in result.
                    resultString = result;
                    break;
            }
            return resultString;
        }
    }

    public static class Answer implements Serializable {
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -7412594794087252159L;
        /**
         * 答案序号
         */
        public String uid;
        /**
         * 答案的文本内容
         */
        public String itemDesc;
        /**
         * 用户是否选择当前答案
         */
        public boolean isSelect;
    }
}
