/*
 * Carries one public flag, isVisiableButtomTab, assigned by its only constructor.
 */
package com.jd.o2o.lp.domain.event;

public class ButtomTabEvent {

    public boolean isVisiableButtomTab;
    public ButtomTabEvent(boolean isVisiableButtomTab){
        this.isVisiableButtomTab = isVisiableButtomTab;
    }
}
