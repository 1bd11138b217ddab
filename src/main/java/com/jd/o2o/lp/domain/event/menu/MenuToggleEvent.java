/*
 * Carries one int index, which stays 0 unless it is passed to the constructor.
 */
package com.jd.o2o.lp.domain.event.menu;

public class MenuToggleEvent {
	public int index = 0;

	public MenuToggleEvent() {
	}

	public MenuToggleEvent(int i) {
		this.index = i;
	}
}
