package com.veldarel.ifwApp.inter;

import android.app.Activity;

import com.veldarel.ifwApp.GpsService;

/**
 * Gps定位接口
 * 
 */
public interface IGpsLocation {
	/**
	 * 开始定位
	 */
	public void start(Activity activity);

	/**
	 * 停止定位
	 */
	public void stop();

	/**
	 * 设置Gps定位Service
	 */
	public void setGpsService(GpsService ds);
}
