/*
 * Plain bean carrying one device identifier string.
 */
package com.veldarel.ifwApp.bean;

/**
 * 帐号最后登录的设备
 */
public class IMEI {

	private String imei;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
