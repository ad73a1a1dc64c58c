/*
 * Holds the prepay id, nonce string and order id of a prepay order through plain getters and
 * setters; WeiReturn carries it as its data.
 */
package com.branoto.payproduce.bean;

/**
 * 微信预支付单
 */
public class Data {

	private String prepayid;
	private String noncestr;
	private String orderid;

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
}
