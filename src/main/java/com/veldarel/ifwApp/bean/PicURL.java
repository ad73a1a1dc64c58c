/*
 * Plain bean pairing two image paths, one per payment channel; either stays null until it is set.
 */
package com.veldarel.ifwApp.bean;

/**
 * 用户的微信、支付宝收款码图片路径
 */
public class PicURL {

	private String wechatpay;
	private String alipay;

	public String getWechatpay() {
		return wechatpay;
	}

	public void setWechatpay(String wechatpay) {
		this.wechatpay = wechatpay;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}
}
