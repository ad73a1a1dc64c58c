/*
 * Stand-in for the Baidu location SDK, which can't be had here: it hands on the fixes of
 * Android's own LocationManager, so a location set on the device reaches the app.
 */
package com.baidu.location;

import android.location.Location;

/** A device fix; its address is the fix's extras' "desc", else its coordinates. */
public class BDLocation {

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getAddrStr() {
		String desc = location.getExtras() == null ? null : location.getExtras().getString("desc");
		// Never null: it falls back to coordinates where Baidu's SDK returns null.
		return desc != null ? desc : location.getLatitude() + "," + location.getLongitude();
	}
}
