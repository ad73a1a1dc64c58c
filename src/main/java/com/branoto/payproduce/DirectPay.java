/*
 * Places an order with the server, then fetches that order's signature, and bundles both replies
 * in a PrepayIdMsg. createPayConfig only passes its arguments to setters inherited from Pay.
 * readPay works on its own and blocks on two synchronous requests, so it must run off the main
 * thread.
 */
package com.branoto.payproduce;

import com.branoto.payproduce.bean.Order;
import com.branoto.payproduce.bean.PayInfo;
import com.branoto.payproduce.bean.PrepayIdMsg;
import com.branoto.tool.JsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 支付宝即时到账支付
 */
public class DirectPay extends Pay {

	private AlipayConfig config;

	public DirectPay(AlipayConfig config) {
		this.config = config;
	}

	public void createPayConfig(PayInfo payInfo, String notifyUrl, HashMap<Integer, String> resultMap) {
		setPayInfo(payInfo);
		setBackURL(notifyUrl);
		setResultmap(resultMap);
	}

	/**
	 * 向服务器下单，再取这笔订单的签名
	 * @return 下单失败时签名为 null；网络异常时为 null
	 */
	public PrepayIdMsg readPay(String codeURL, String subject, String body, String price, String signURL, int comId) {
		try {
			// Only title and content are URL-encoded; price and comId go into the body as given.
			Order order = JsonHelper.parseObject(com.branoto.net.HttpRequest.sendPost(codeURL, "title=" + encode(subject)
					+ "&content=" + encode(body) + "&money=" + price + "&userId=" + comId), Order.class);
			if (order == null)
				return null;
			Order sign = null;
			if ("ok".equals(order.getStatus()))
				sign = JsonHelper.parseObject(com.branoto.net.HttpRequest.sendGet(signURL + "&orderId=" + order.getData()), Order.class);
			return new PrepayIdMsg(order, sign);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
