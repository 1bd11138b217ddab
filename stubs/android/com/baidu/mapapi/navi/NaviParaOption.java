/*
 * Stand-in for the Baidu map SDK's NaviParaOption (com.baidu.mapapi.navi).
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

/** A route to navigate: start and end points and their names. */
public class NaviParaOption {

	LatLng startPoint;
	LatLng endPoint;
	String startName;
	String endName;

	public NaviParaOption startPoint(LatLng point) {
		this.startPoint = point;
		return this;
	}

	public NaviParaOption endPoint(LatLng point) {
		this.endPoint = point;
		return this;
	}

	public NaviParaOption startName(String name) {
		this.startName = name;
		return this;
	}

	public NaviParaOption endName(String name) {
		this.endName = name;
		return this;
	}
}
