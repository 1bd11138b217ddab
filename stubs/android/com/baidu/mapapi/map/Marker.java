/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A point on the map drawn with its icon (anchored at the icon's bottom centre). */
public final class Marker {

	final BaiduMap map;
	private final LatLng position;
	final BitmapDescriptor icon;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
		this.map = map;
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "Marker[" + position + "]";
	}
}
