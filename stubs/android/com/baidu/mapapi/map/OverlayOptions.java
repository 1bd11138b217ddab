/*
 * Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map).
 */
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay puts on the map; MarkerOptions is the one kind stood in. */
public abstract class OverlayOptions {

	/** Builds the overlay this describes, on the given map. */
	abstract Marker createOverlay(BaiduMap map);
}
