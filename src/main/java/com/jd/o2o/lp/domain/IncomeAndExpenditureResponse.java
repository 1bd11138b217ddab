package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * description:收入和支出response
 */
public class IncomeAndExpenditureResponse extends HttpResponse{
    /**
     * The result holds the income and expenditure lists with their totals and image links.
     */
    public IncomeAndExpenditure result;

    /*
    incomeList	Array	收入详情
    expenditureList	Array	支出详情
      text	String	"待审核"
      value	String	"3￥"
      key	number	3
      Image	url	""
       expenditureImage	String	图片链接
    expenditureTotal	String	本月共支出
    incomeImage	String	图片链接
    incomeTotal	String	本月共收入"￥
     */
    public static class IncomeAndExpenditure implements Serializable{
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = 3522398468389834828L;
        public List<DetailModel> incomeList;
        public List<DetailModel> expenditureList;
        public String expenditureImage;
        public String expenditureTotal;
        public String incomeImage;
        public String incomeTotal;
    }

    public static class DetailModel implements Serializable{
        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = -6033477936155202444L;
        public String text;
        public String value;
        public int key;
        public String Image;
    }
}
