/*
 * Stand-in for the AMap location SDK, which can't be had here: it hands on the fixes of
 * Android's own LocationManager, so a location set on the device reaches the app.
 */
package com.amap.api.location.core;

/** The error of a fix: a fix handed on from the device has none (code 0). */
public class AMapLocException {

	public int getErrorCode() {
		// Always 0, unlike AMap's failure codes.
		return 0;
	}

	public String getErrorMessage() {
		return "";
	}
}
