/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location).
 */
package com.baidu.location;

/** Receives the fixes a LocationClient delivers, on the main thread. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
