/*
 * Carries which menu to display; the no-argument constructor leaves menuType at GRAB_ORDER.
 */
package com.jd.o2o.lp.domain.event.menu;

import com.jd.o2o.lp.menu.MenuManager.MenuType;

/**
 * 菜单展示
 * 
 */
public class DisplayMenuEvent {

	public MenuType menuType = MenuType.GRAB_ORDER;

	public DisplayMenuEvent() {
	}

	public DisplayMenuEvent(MenuType menuType) {
		this.menuType = menuType;

	}
}
