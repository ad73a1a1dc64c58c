/*
 * Plain holder for a reply's status, data and content strings; DirectPay parses both the order
 * reply and the signature reply into this type.
 */
package com.branoto.payproduce.bean;

/**
 * 充值接口的回复：status 为 ok 时 data 为订单号、签名或订单状态（5 已支付），否则 content 为原因
 */
public class Order {

	private String status;
	private String data;
	private String content;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
