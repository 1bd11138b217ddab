/*
 * Stand-in for the Baidu map SDK's InfoWindow (com.baidu.mapapi.map).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A popup image shown above a map point; a tap on it calls its listener. */
public final class InfoWindow {

	/** Told when the shown info window is tapped. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmap;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	/**
	 * @param yOffset pixels from the point to the popup's bottom edge; negative lifts it up
	 */
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
