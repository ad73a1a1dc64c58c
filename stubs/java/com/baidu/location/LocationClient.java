/*
 * Stand-in for the Baidu location SDK, which can't be had here: it hands on the fixes of
 * Android's own LocationManager, so a location set on the device reaches the app.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener forward = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (BDLocationListener l : listeners)
				l.onReceiveLocation(new BDLocation(location));
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		// GPS only, with scanSpan as the minimum interval; Baidu's SDK also locates by network and
		// treats a span under 1000 ms as a single fix.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, forward, Looper.getMainLooper());
	}

	public void stop() {
		manager.removeUpdates(forward);
	}
}
