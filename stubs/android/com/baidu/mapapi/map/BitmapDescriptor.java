/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** An image for a marker or an info window, made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {

	private Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The image, or null once recycled or when none was given. */
	Bitmap getBitmap() {
		return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
	}

	/** Frees the image; the map then draws the marker as a plain dot. */
	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
