/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the state of one MapView,
 * its centre, zoom, markers and info window, kept in plain fields and drawn by the MapView.
 */
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map of a MapView: centre and zoom, the markers on it and the info window shown. */
public class BaiduMap {

	/** Told when a marker is tapped; returns whether it handled the tap. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng center;
	private float zoom = 12f;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** Moves the centre and zoom at once (the stand-in does not animate). */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.target != null) {
			center = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** Shows the info window, replacing the one shown before. */
	public void showInfoWindow(InfoWindow window) {
		this.infoWindow = window;
		view.invalidate();
	}

	public void hideInfoWindow() {
		this.infoWindow = null;
		view.invalidate();
	}

	/** Adds the overlay the options describe and returns it (a Marker). */
	public Marker addOverlay(OverlayOptions options) {
		// This stub's addOverlay returns Marker, while the Baidu SDK's returns Overlay, which
		// callers cast to Marker.
		Marker marker = options.createOverlay(this);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Does what a tap on the marker does: tells the marker click listener. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markers.contains(marker)
				&& markerClickListener.onMarkerClick(marker);
	}

	/** Does what a tap on the shown info window does: tells its listener. */
	public boolean performInfoWindowClick() {
		InfoWindow window = infoWindow;
		if (window == null || window.listener == null) {
			return false;
		}
		window.listener.onInfoWindowClick();
		return true;
	}

	/** Removes the markers and the info window. */
	void clear() {
		markers.clear();
		infoWindow = null;
		view.invalidate();
	}

	/** Where a point falls in the view (Web Mercator around the centre, 256 dp tiles). */
	void toScreen(LatLng point, PointF out) {
		LatLng c = center;
		if (c == null) {
			c = markers.isEmpty() ? new LatLng(0, 0) : markers.get(0).getPosition();
		}
		float density = view.getResources().getDisplayMetrics().density;
		double worldSize = 256.0 * density * Math.pow(2, zoom);
		out.x = (float) (view.getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(c.longitude)) * worldSize);
		out.y = (float) (view.getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(c.latitude)) * worldSize);
	}

	List<Marker> markers() {
		return markers;
	}

	private static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
	}
}
