/*
 * Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Describes a marker: its position and icon. */
public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Marker createOverlay(BaiduMap map) {
		if (position == null) {
			throw new IllegalArgumentException("marker position must be set");
		}
		return new Marker(map, position, icon);
	}
}
