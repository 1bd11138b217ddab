/*
 * Wraps one CustomSignRecode from the db package, supplied through its only constructor.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.db.CustomSignRecode;

/**
 * 先签名 再回单
 */
public class SignRecodeOkEvent {
    public SignRecodeOkEvent(CustomSignRecode recode) {
        this.recode = recode;
    }

    public CustomSignRecode recode;
}
