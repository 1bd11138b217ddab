/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). It hands on the
 * fixes of Android's own android.location.LocationManager (GPS and network providers), which a
 * run can set, e.g. Robolectric's ShadowLocationManager.setLastKnownLocation / simulateLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device: on start() it delivers the last known fix, if any, then each fix Android's
 * LocationManager reports, every scan span at most; all on the main thread.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	/** True once a fix went out since start(); a one-shot client then stops listening. */
	private boolean delivered;

	private final LocationListener androidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private Location pendingLastKnown;
	private final Runnable deliverLastKnown = new Runnable() {
		@Override
		public void run() {
			Location location = pendingLastKnown;
			pendingLastKnown = null;
			if (location != null) {
				deliver(location);
			}
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Takes effect at the next start(). */
	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		delivered = false;
		LocationManager manager = locationManager();
		if (manager == null) {
			Log.w(TAG, "no LocationManager; no fixes will come");
			return;
		}
		List<String> providers = providers(manager);

		Location lastKnown = null;
		for (String provider : providers) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
					lastKnown = location;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "last known location of " + provider + " unavailable: " + e);
			}
		}
		if (lastKnown != null) {
			pendingLastKnown = lastKnown;
			mainHandler.post(deliverLastKnown);
		}

		int span = option.getScanSpan();
		for (String provider : providers) {
			try {
				if (isOneShot()) {
					manager.requestSingleUpdate(provider, androidListener, Looper.getMainLooper());
				} else {
					manager.requestLocationUpdates(provider, span, 0f, androidListener, Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "cannot listen to " + provider + ": " + e);
			}
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		stopListening();
	}

	private boolean isOneShot() {
		return option.getScanSpan() < 1000;
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The GPS and network providers the device has (high accuracy mode uses both). */
	private static List<String> providers(LocationManager manager) {
		List<String> all = manager.getAllProviders();
		List<String> wanted = new ArrayList<String>();
		String[] names = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String name : names) {
			if (all == null || all.contains(name)) {
				wanted.add(name);
			}
		}
		return wanted;
	}

	private void deliver(Location location) {
		if (!started || (isOneShot() && delivered)) {
			return;
		}
		delivered = true;
		if (isOneShot()) {
			stopListening();
		}
		// The fix keeps Android's WGS84 coordinates, while the Baidu SDK gives them in the
		// coordinate type set on the option.
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}

	/** Drops a pending last known fix and removes the Android updates. */
	private void stopListening() {
		mainHandler.removeCallbacks(deliverLastKnown);
		pendingLastKnown = null;
		LocationManager manager = locationManager();
		if (manager != null) {
			try {
				manager.removeUpdates(androidListener);
			} catch (RuntimeException e) {
				Log.w(TAG, "removeUpdates failed: " + e);
			}
		}
	}
}
