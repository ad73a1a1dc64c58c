package com.veldarel.ifwApp.utils;

import android.app.Activity;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.veldarel.ifwApp.GpsService;
import com.veldarel.ifwApp.inter.IGpsLocation;
import com.jalvilio.resourse.DataClass;

public class BaiduMapGpsLocation implements IGpsLocation{

	public static final String FROM_BD09LL = "bd09ll";
	public static final String FROM_WGS84 = "wgs84";
	public static final String FROM_GCJ02 = "gcj02";
	/**
	 * 1000 * 120 = 120000 ms, so a fix is requested every two minutes.
	 */
	private static final int LOC_INTERVAL = 1000 * 120;
	private boolean isFirstLoc = true;
	Activity activity;
	private String imei;

	public BaiduMapGpsLocation(String imei) {
		this.imei = imei;
	}
	private GpsService gpsService;


	@Override
	public void setGpsService(GpsService gpsService) {
		this.gpsService = gpsService;
	}
	
	/**
	 * 开始定位
	 */
	@Override
	public void start(Activity activity) {
		this.activity = activity;

		// The client and listener are built on the first start only. Later starts reuse that
		// client, which still holds the first activity, while this.activity is replaced.
		initLocation();
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}


	private void initLocation() {
		if (isFirstLoc) {
			mLocationClient = new LocationClient(activity);
			MyBDLocationListener bdLocationListener = new MyBDLocationListener();
			// 注册位置监听函数
			mLocationClient.registerLocationListener(bdLocationListener);
			// 配置客户端参数选项
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all"); // 设置返回地址信息
			// Fixes are returned in bd09ll coordinates, so the lat/lng passed to submit are in
			// that system.
			option.setCoorType(FROM_BD09LL); // 设置坐标类型
			option.setScanSpan(LOC_INTERVAL);
			mLocationClient.setLocOption(option);
			isFirstLoc = false;
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void stop() {
		// Requires an earlier start(), because mLocationClient stays null until then.
		mLocationClient.stop();
	}

	LocationClient mLocationClient = null;// 定位客户端

	private class MyBDLocationListener implements BDLocationListener {

		/**
		 * 接收位置信息
		 * 
		 * @param location
		 *            BDLocation对象
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// 从location中获取经纬度和地址
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				String address = location.getAddrStr();

				// Needs gpsService set and activity stored. Both are used on every fix.
				gpsService.submit(lat, lng, address, DataClass.getUser(activity.getApplicationContext()).getID(), imei);
			} else {
				Log.i("百度定位", "定位失败!!!");
			}
		}

		/**
		 * 接收Poi信息
		 * 
		 * @param poiLocation
		 *            BDLocation对象
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
