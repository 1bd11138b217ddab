/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory (com.baidu.mapapi.map).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Makes MapStatusUpdates. */
public final class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	/** Centres the map on a point at a zoom level (3 = whole country … 19 = streets). */
	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		return new MapStatusUpdate(target, zoom);
	}
}
