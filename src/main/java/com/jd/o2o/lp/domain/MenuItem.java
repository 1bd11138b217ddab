/*
 * Menu entry pairing a MenuType with a title and icon resource id.
 */
package com.jd.o2o.lp.domain;

import com.jd.o2o.lp.menu.MenuManager;

public class MenuItem {
    public MenuManager.MenuType menuType;
    public String title;
    public int iconResId;
}
