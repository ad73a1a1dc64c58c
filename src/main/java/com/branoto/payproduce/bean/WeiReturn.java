/*
 * Holder for a reply's status and msg strings plus a nested Data object that carries the prepay
 * fields.
 */
package com.branoto.payproduce.bean;

/**
 * getwxpayment 的回复
 */
public class WeiReturn {

	private String status;
	private String msg;
	private Data data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
