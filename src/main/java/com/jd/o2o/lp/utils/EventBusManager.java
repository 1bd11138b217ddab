package com.jd.o2o.lp.utils;

import cn.zenrorio.saf.eventbus.EventBus;

/**
 * The app's one event bus.
 */
public class EventBusManager {

	/**
	 * Created at class load. Posters and subscribers must both use this instance to reach each
	 * other.
	 */
	private static final EventBus EVENT_BUS = new EventBus();

	public static EventBus getInstance() {
		return EVENT_BUS;
	}
}
