/*
 * Maps each courier account type to an integer code and a display label. getDescByCode and
 * getCodeByDesc scan values() in order to convert between the two.
 */
package com.jd.o2o.lp.domain;

/***
 * 用户类型枚举
 *
 */
public enum AccountTypeEnum {
    /**
     * 0:全职快递员;1:众包快递员;2:第三方公司快递员;3:京配兼职
     */
    JINGDONG(0, "全职快递员"),
    THETHIRDPARTY(1, "众包快递员"),
    THETHIRD_COMPANY(2, "第三方公司快递员"),
    JINGDONG_PARTTIME(3, "京配兼职");
    private int code;
    private String msg;

    AccountTypeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Each enum constant is a single shared instance, so setCode or setMsg changes the value that
     * every later lookup in the process sees.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the label of the first constant whose code matches, or null when none does; for
     * example code 2 gives THETHIRD_COMPANY's label.
     */
    public static String getDescByCode(int code) {
        for (AccountTypeEnum e : values()) {
            if (e.getCode() == code) {
                return e.getMsg();
            }
        }
        return null;
    }
    
    /**
     * A null msg matches nothing and returns -1, because the call is made on each constant's
     * label. -1 is the miss value since no constant uses it.
     */
    public static int getCodeByDesc(String msg) {
        for (AccountTypeEnum e : values()) {
            if (e.getMsg().equals(msg)) {
                return e.getCode();
            }
        }
        return -1;
    }
}
