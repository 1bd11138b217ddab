/*
 * Wraps the process-wide Universal Image Loader singleton. The first instance built initialises it
 * with memory and disc caching as the default options; later instances reuse that configuration
 * and only forward calls to it.
 */
package com.jd.o2o.lp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's image loader with memory and disc caches, handing on to Universal Image Loader.
 */
public class ImagerLoaderManager {

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	public ImagerLoaderManager(Context context) {
		// init may run only once per loader, so the configuration and context of a later instance
		// are ignored.
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true).build())
					.build());
		}
	}

	public void displayImage(String uri, ImageView imageView) {
		imageLoader.displayImage(uri, imageView);
	}

	/**
	 * One drawable serves for loading, an empty uri and a failure; options passed per call replace
	 * the defaults, so caching is set again here.
	 */
	public void displayImage(String uri, ImageView imageView, int placeholder) {
		imageLoader.displayImage(uri, imageView, new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build());
	}

	public MemoryCache getMemoryCache() {
		return imageLoader.getMemoryCache();
	}

	public DiskCache getDiscCache() {
		return imageLoader.getDiskCache();
	}
}
