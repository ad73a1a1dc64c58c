/*
 * Stand-in for the AMap location SDK, which can't be had here: it hands on the fixes of
 * Android's own LocationManager, so a location set on the device reaches the app.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

/** A device fix; its extras' "desc" is the place's description (the fix's own, else its coordinates). */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
		Bundle extras = location.getExtras() == null ? new Bundle() : new Bundle(location.getExtras());
		if (extras.getString("desc") == null)
			extras.putString("desc", location.getLatitude() + "," + location.getLongitude());
		setExtras(extras);
	}

	/**
	 * This never reports a failure, unlike AMap's SDK for a failed fix.
	 */
	public AMapLocException getAMapException() {
		return new AMapLocException();
	}
}
