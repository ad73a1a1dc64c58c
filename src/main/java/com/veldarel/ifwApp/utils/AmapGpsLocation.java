package com.veldarel.ifwApp.utils;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.model.NaviLatLng;
import com.veldarel.ifwApp.GpsService;
import com.veldarel.ifwApp.inter.IGpsLocation;
import com.jalvilio.resourse.DataClass;

/**
 * Location source backed by the AMap LocationManagerProxy. Each valid fix is sent to gpsService
 * with the current user ID and imei.
 */
public class AmapGpsLocation implements IGpsLocation{

	private String imei;
	private Activity activity;
	private LocationManagerProxy mLocationManager;
	private NaviLatLng mLocusPoint = new NaviLatLng();
	private GpsService gpsService;

	public AmapGpsLocation(String imei) {
		this.imei = imei;
	}
	@Override
	public void setGpsService(GpsService gpsService) {
		this.gpsService = gpsService;
	}

	/**
	 * 停止定位
	 */
	@Override
	public void stop() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager.destroy();
		}
		// Cleared in every case, so the next start() always obtains and registers on a new proxy.
		mLocationManager = null;
	}

	/**
	 * 开始定位
	 */
	@Override
	public void start(Activity activity) {
		this.activity = activity;
		mLocationManager = LocationManagerProxy.getInstance(activity);
		/*
		 * 第一个参数是定位provider，第二个参数是时间间隔(毫秒)，第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
		mLocationManager.requestLocationData("lbs", 60 * 2 * 1000, 30, mLocationListener);
	}

	private AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Error code 0 marks a usable fix. setGpsService must have been called before start(),
			// because submit is called on gpsService here.
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				mLocusPoint = new NaviLatLng(location.getLatitude(), location.getLongitude());
				double lat = mLocusPoint.getLatitude();
				double lng = mLocusPoint.getLongitude();
				String address = "";
				Bundle locBundle = location.getExtras();
				if (locBundle != null) {
					// address stays "" only when there are no extras. A bundle without "desc"
					// yields null.
					address = locBundle.getString("desc");
				}
				gpsService.submit(lat, lng, address, DataClass.getUser(activity.getApplicationContext()).getID(), imei);
			} else if (location != null) {
				String msgString = location.getAMapException().getErrorMessage();
				Log.e("定位", msgString);
			}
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

}
