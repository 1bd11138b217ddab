/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map). No map tiles: it draws a
 * plain background, the markers with their icons and the info window shown, and turns taps on
 * them into the BaiduMap's click callbacks.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/** A view showing a BaiduMap. */
public class MapView extends View {

	private static final int BACKGROUND = Color.rgb(0xEE, 0xEB, 0xE4);
	private static final int GRID = Color.rgb(0xDD, 0xD8, 0xCE);

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PointF point = new PointF();
	private final RectF rect = new RectF();
	private boolean paused;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	/** Drops the markers and the info window. */
	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND);
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(GRID);
		paint.setStrokeWidth(Math.max(1f, density));
		float step = 64 * density;
		for (float x = step; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (float y = step; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		if (paused) {
			return;
		}
		for (Marker marker : map.markers()) {
			map.toScreen(marker.getPosition(), point);
			Bitmap icon = marker.icon != null ? marker.icon.getBitmap() : null;
			if (icon != null) {
				canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(point.x, point.y, 6 * density, paint);
			}
		}
		InfoWindow window = map.getInfoWindow();
		if (window != null && infoWindowBounds(window, rect)) {
			Bitmap bitmap = window.bitmap.getBitmap();
			canvas.drawBitmap(bitmap, rect.left, rect.top, null);
		}
	}

	/** A tap on the info window calls its listener; else a tap on a marker the marker listener. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event is consumed and only the lift is acted on, so a drag never pans or
		// zooms the map, unlike the Baidu SDK's MapView, which moves the map with touch gestures.
		if (event.getActionMasked() != MotionEvent.ACTION_UP) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		InfoWindow window = map.getInfoWindow();
		if (window != null && infoWindowBounds(window, rect) && rect.contains(x, y)) {
			map.performInfoWindowClick();
			return true;
		}
		List<Marker> markers = map.markers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			markerBounds(marker, rect);
			if (rect.contains(x, y)) {
				map.performMarkerClick(marker);
				return true;
			}
		}
		return true;
	}

	private boolean infoWindowBounds(InfoWindow window, RectF out) {
		Bitmap bitmap = window.bitmap != null ? window.bitmap.getBitmap() : null;
		if (bitmap == null || window.position == null) {
			return false;
		}
		map.toScreen(window.position, point);
		float bottom = point.y + window.yOffset;
		out.set(point.x - bitmap.getWidth() / 2f, bottom - bitmap.getHeight(),
				point.x + bitmap.getWidth() / 2f, bottom);
		return true;
	}

	private void markerBounds(Marker marker, RectF out) {
		map.toScreen(marker.getPosition(), point);
		Bitmap icon = marker.icon != null ? marker.icon.getBitmap() : null;
		if (icon != null) {
			out.set(point.x - icon.getWidth() / 2f, point.y - icon.getHeight(),
					point.x + icon.getWidth() / 2f, point.y);
		} else {
			float r = 12 * getResources().getDisplayMetrics().density;
			out.set(point.x - r, point.y - r, point.x + r, point.y + r);
		}
	}
}
