/*
 * Credit detail response: a list of expense entries, an image, a score key and display text. An
 * entry may be a merged order whose sub-entries sit in combiList, and isCombine tells which. Info
 * rows are value, title and text triples.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class CreditDetailResponse extends HttpResponse {

    public CreditDeatil result;

    public static class CreditDeatil implements Serializable {

        private static final long serialVersionUID = 4544477581969570922L;
        public List<Deatail> expenseList;
        public String Image;
        /**
         * 信誉显示得分枚举
         */
        public int key;
        /**
         * 信誉显示的得分数
         */
        public String text;
    }

    public static class Deatail implements Serializable {

        private static final long serialVersionUID = 6230458637375835320L;
        public String srcOrderNo;
        public String combinationOrderNo;
        /**
         * 是否打开
         */
        public boolean isShow;
        public String value;
        public List<Info> info;

        public List<Conbine> combiList;

        /**
         * True only when combinationOrderNo is non-blank and combiList is non-empty. A merge id
         * with no members, or members without an id, counts as not merged.
         */
        public boolean isCombine() {
            if (StringUtils.isNotBlank(combinationOrderNo)
                    && Lists.isNoBlank(combiList)) {
                return true;
            } else {
                return false;
            }

        }
    }

    public static class Info implements Serializable {
        private static final long serialVersionUID = 6839136498022008449L;
        public String value;
        public String title;
        public String text;
    }

    public static class Conbine implements Serializable {

        private static final long serialVersionUID = 4108922528254319872L;
        public String srcOrderNo;
        public String value;
        public List<Info> info;
    }
}
