/*
 * Built by DirectPay.readPay; sign stays null unless the order status was ok and its reply parsed.
 */
package com.branoto.payproduce.bean;

/**
 * 服务器下的订单和它的签名
 */
public class PrepayIdMsg {

	private Order order;
	private Order sign;

	public PrepayIdMsg(Order order, Order sign) {
		this.order = order;
		this.sign = sign;
	}

	public Order getOrder() {
		return order;
	}

	public Order getSign() {
		return sign;
	}
}
