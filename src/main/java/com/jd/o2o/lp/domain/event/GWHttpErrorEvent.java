/*
 * Carries a single msg string, set through its one declared constructor.
 */
package com.jd.o2o.lp.domain.event;

public class GWHttpErrorEvent {

    public String msg;

    public GWHttpErrorEvent(String msg) {
        this.msg = msg;
    }

}
