/*
 * Plain holder for one sharing option: an int icon value plus a name and a title.
 */
package com.jd.o2o.lp.domain;

public class ShareItem {
	public int shareIcon;
	public String shareName;
	public String shareTitle;
}
