/*
 * Maps business type codes, the strings "1" to "10", to the mipmap icon id for each type. NORMAL
 * carries 0, which is also what getDrawableByCode returns for an unknown code.
 */
package com.jd.o2o.lp.domain;

import com.jd.o2o.lp.activity.R;

public enum BizType {
    /**
     * 1：酒水饮料；2:标准；3：大件；4：预约;5:鲜花 6:到家 7.美食外卖8预约日配，9液态，10,医药
     */
    COOL("1", R.mipmap.biz_cool),
    NORMAL("2", 0),
    BROKEN("3", R.mipmap.biz_broken),
    APPOINT("4", R.mipmap.biz_appoint),
    FLOWER("5", R.mipmap.biz_flower),
    SERVICE("6", R.mipmap.biz_service),
    FOOD("7", R.mipmap.biz_food),
    ADVANCE("8", R.mipmap.biz_advance),
    LIQUID("9", R.mipmap.biz_liquid),
    MEDICINE("10", R.mipmap.biz_medicine);

    private String code;
    private int drawable;

    BizType(String code, int drawable) {
        this.code = code;
        this.drawable = drawable;
    }

    public String getCode() {
        return code;
    }

    /**
     * Setters change the shared enum constant for every later lookup.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    /**
     * Compares with the constant's code.equals(argument), so a null argument returns 0 rather than
     * throwing; for example "7" gives R.mipmap.biz_food and "11" gives 0.
     */
    public static int getDrawableByCode(String code) {
        for (BizType e : values()) {
            if (e.getCode().equals(code)) {
                return e.getDrawable();
            }
        }
        return 0;
    }
}
