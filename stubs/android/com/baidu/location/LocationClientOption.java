/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location).
 */
package com.baidu.location;

/** Settings of a LocationClient: mode, coordinate type and the interval between fixes. */
public class LocationClientOption {

	/** How the client locates; high accuracy listens to both GPS and network fixes. */
	public enum LocationMode {
		/**
		 * The Baidu SDK also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType;
	private int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	LocationMode getLocationMode() {
		return locationMode;
	}

	/**
	 * Records the coordinate type asked for (e.g. "gcj02"). The stand-in hands on Android's fixes
	 * unchanged, whatever the type.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	String getCoorType() {
		return coorType;
	}

	/** Milliseconds between fixes; below 1000 the client locates once per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}
}
