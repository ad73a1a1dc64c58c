/*
 * Plain holder with public string fields and no methods.
 */
package com.jalvilio.beans;

/**
 * 微信 APP 支付的参数
 */
public class ReqData {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String sign;
	public String timeStamp;
}
