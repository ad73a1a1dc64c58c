/*
 * Builds a signed, quoted key="value" order string for an Alipay-style SDK payment and later
 * checks that order's result. getInstance keeps one static instance and reloads Config.properties
 * on every call. initOrderInfo asks DirectPay for a server order and a signature, builds the
 * string from the server's order id, then hands off to sign. getPayResult only works after a
 * successful initOrderInfo, because it reads the orderId stored there.
 */
package com.branoto.payproduce.bean;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.branoto.payproduce.AlipayConfig;
import com.branoto.payproduce.DirectPay;
import com.jalvilio.dao.MoneyDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;

/**
 * 创建订单信息
 */
public class OrderInfo implements Serializable {
	
	/*返回的流水号*/
	private String orderId = null;
	
	//成功状态
	private static final int SDK_PAY_FLAG = 1;
	
	//订单信息
	private String orderInfoString;
	
	// 商业合作者
	public String PARTNER ;
	// 商业收款帐号
	public String SELLER ;
	// 支付宝公钥
	public String RSA_PUBLIC;
	
	// 支付宝交易状态回调地址
	public String notify_url ;
			
	// 服务接口名称
	public  String service ;
	// 支付类型
	public  String payment_type ;
	// 参数编码
	public  String _input_charset ;
	
	private Context mContext;
	public OrderInfo(Context context){
		this.mContext = context;
	}
	
	/* 订单对象 */
	private static OrderInfo orderInfo;
	/*sdk支付对象*/
	private static DirectPay directPay;
	
	/**
	 * 获取订单号
	 * @return 订单号
	 */
	public String getOrder(){
		return orderId;
	}
	
	/**
	 * 创建订单对象
	 * @return OrderInfo对象
	 */
	public static OrderInfo getInstance(Context context){
		// The Context from the first call is kept; later callers' contexts are ignored.
		if(orderInfo == null){
			orderInfo = new OrderInfo(context);
		}
		// This runs on every call, so notify_url set before getInstance is overwritten from the
		// file, while PARTNER survives because of the check in getConfigData.
		orderInfo.getConfigData();
		return orderInfo;
	}
	public void setNotifyURL(String url){
		this.notify_url = url;
	}
	public void setPartner(String pa){
		this.PARTNER = pa;
	}
	/**
	 * 创建订单
	 * @return 签名后的订单信息，失败为null
	 */
	
	public String initOrderInfo(String codeURL, String signURL, int comId, String subject, String body, String price){
	
		HashMap<Integer, String> resultMap = new HashMap<Integer, String>();
		resultMap.put(5, "支付成功");
		resultMap.put(1, "支付失败");

		directPay = new DirectPay(new AlipayConfig());
		directPay.createPayConfig(null, this.notify_url, resultMap);
		PrepayIdMsg msg = directPay.readPay(codeURL, subject, body, price, signURL, comId);

		// Each call rebuilds the string from scratch. Partner and seller go in before the null
		// checks, so a failed call still leaves a partial string for toString.
		orderInfoString = "partner=" + "\"" + PARTNER + "\"";
		orderInfoString += "&seller_id=" + "\"" + SELLER + "\"";

		if (msg == null) {
			return null;
		}
		/*
		 * 表示一笔订单
		 */
		Order order = msg.getOrder();
		if (order == null) {
			return null;
		}

		/*判断是否下单成功*/
		if (order.getStatus().equals("ok")) {

			// orderId comes from the server's order data and is later reused by getPayResult.
			orderId = order.getData();
			orderInfoString += "&out_trade_no=" + "\"" + orderId + "\"";
			// Values are quoted but not escaped. For example, subject "Book" and price "0.01" add
			// &subject="Book"&total_fee="0.01".
			orderInfoString += "&subject=" + "\"" + subject + "\"";
			orderInfoString += "&body=" + "\"" + body + "\"";
			orderInfoString += "&total_fee=" + "\"" + price + "\"";
			orderInfoString += "&notify_url=" + "\"" + this.notify_url + "\"";

			// These four are fixed literals, not the service, payment_type and _input_charset
			// fields loaded from properties.
			orderInfoString += "&service=\"mobile.securitypay.pay\"";
			orderInfoString += "&payment_type=\"1\"";
			orderInfoString += "&_input_charset=\"utf-8\"";
			orderInfoString += "&it_b_pay=\"30m\"";
		} else {
			Toast.makeText(mContext, order.getContent(), Toast.LENGTH_LONG).show();
			return null;
		}

		return sign(msg);
	}
	private void getConfigData(){
		InputStream inputStream = OrderInfo.class.getClassLoader().getResourceAsStream("Config.properties");
		Properties properties = new Properties();
		try {
			properties.load(inputStream);
			Log.v("Properties","加载配置文件成功");
		} catch (Exception e) {
			Log.v("Properties","加载配置文件失败");
			
			e.printStackTrace();
		}
		
		// If loading failed, the Properties object is empty, so each of these fields becomes null.
		this.notify_url = properties.getProperty("notify_url");
			this.service = properties.getProperty("service");
			this.payment_type = properties.getProperty("payment_type");
			this._input_charset = properties.getProperty("_input_charset");
		
			// A PARTNER set through setPartner is only replaced from the file when it is null or
			// empty.
			if(this.PARTNER == null || this.PARTNER.length() ==0)
				this.PARTNER = properties.getProperty("PARTNER");
			this.SELLER = properties.getProperty("SELLER");
			this.RSA_PUBLIC = properties.getProperty("RSA_PUBLIC");
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
	}

	@Override
	public String toString() {
		return orderInfoString;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param prepayIdMsg
	 *            待签名订单信息
	 */
	public String sign(PrepayIdMsg prepayIdMsg) {
		/*
		 * 表示一笔订单
		 */
		Order signOrder = prepayIdMsg.getSign();
		if (signOrder.getStatus().equals("ok")) {
			String sign = signOrder.getData();
			try {
				// Encoding keeps the signature from breaking the quoted, &-separated string. If
				// encoding throws, the raw signature is used.
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return orderInfoString + "&sign=\"" + sign + "\"&" + getSignType();
		} else {
			Toast.makeText(mContext, "签名错误！" + signOrder.getContent(), Toast.LENGTH_LONG).show();
			return null;
		}
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 返回支付结果（同步）
	 * @param backURL 返回结果的URL
	 * @return 返回结果信息
	 */
	public Order getPayResult(String backURL) {
		
		// Uses orderId from the last successful initOrderInfo; it is null before one.
		return MoneyDao.getInstance().getState(backURL, orderId);
	}
	
}
