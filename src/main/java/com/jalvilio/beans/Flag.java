/*
 * Holder for an int ret and a msg string; an unset ret reads as 0.
 */
package com.jalvilio.beans;

/**
 * {ret, msg} 形式的回复，ret 为 1 表示成功
 */
public class Flag {

	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
