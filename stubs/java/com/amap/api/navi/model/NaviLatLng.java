/*
 * Stand-in for the AMap navigation SDK's coordinate pair, which can't be had here.
 */
package com.amap.api.navi.model;

public class NaviLatLng {

	private double latitude;
	private double longitude;

	public NaviLatLng() {
	}

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
