/*
 * Stand-in for the AMap location SDK, which can't be had here: it hands on the fixes of
 * Android's own LocationManager, so a location set on the device reaches the app.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
