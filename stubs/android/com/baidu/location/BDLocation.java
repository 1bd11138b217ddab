/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one position fix as
 * LocationClient hands it to its listeners, built from an android.location.Location.
 */
package com.baidu.location;

import android.location.Location;
import android.os.Bundle;

/** One location fix: latitude, longitude and, when known, the city and its code. */
public class BDLocation {

	/** Extras key of android.location.Location that may carry the city name. */
	public static final String EXTRA_CITY = "city";
	/** Extras key of android.location.Location that may carry the city code. */
	public static final String EXTRA_CITY_CODE = "cityCode";

	private double latitude;
	private double longitude;
	private String city;
	private String cityCode;

	public BDLocation() {
	}

	/** Copies the position of an Android fix; city and city code come from its extras, if any. */
	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		Bundle extras = location.getExtras();
		if (extras != null) {
			city = extras.getString(EXTRA_CITY);
			cityCode = extras.getString(EXTRA_CITY_CODE);
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** The city name, or null when no one has set it (no geocoder stands in). */
	public String getCity() {
		return city;
	}

	/** The city code, or null when no one has set it. */
	public String getCityCode() {
		return cityCode;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " city=" + city + " cityCode=" + cityCode + "]";
	}
}
