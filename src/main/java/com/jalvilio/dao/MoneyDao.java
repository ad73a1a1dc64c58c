/*
 * Requests recharge payments from the back end: Alipay order creation, signing and status lookup,
 * and WeChat Pay signing, either through the app server or by posting unified-order XML directly.
 * Each method builds a URL or body and sends it with the branoto HttpRequest helper. A non-empty
 * reply is read into a bean with JsonHelper, or with the SAX parse in getXml for the XML reply. A
 * thrown IOException is printed and leaves the reply empty, so it ends as null just like an empty
 * reply. payByServer calls getIp to put the device's IPv4 address in the request.
 */
package com.jalvilio.dao;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoto.payproduce.bean.Order;
import com.branoto.tool.JsonHelper;
import com.jalvilio.beans.ReqData;
import com.branoto.payproduce.bean.WeiReturn;
import com.jalvilio.beans.Xml;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.tools.SAXPraserHelper;

import java.io.IOException;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MoneyDao {

	private static MoneyDao moneyDao = new MoneyDao();

	private MoneyDao() {
	}
	
    /**
     * 得到类的实例
     * @return 类的实例
     */
    public static MoneyDao getInstance()
    {
        return moneyDao;
    }

    /**
     * 得到支付宝订单信息
     * @param  title 标题
     * @param  money 金额
     * @param  content 备注
     * @param userId 用户ID
     * @return 订单信息
     */
    public Order getCode(String title,String content,String money,int userId){
    	String result = "";
		String url = HttpRequest.URL + "/Payment/Alipay/Recharge.ashx?action=getorderid";	
		String params = "title=" + URLEncoder.encode(title) + "&content=" + URLEncoder.encode(content) + "&money=" + URLEncoder.encode(money) + "&userId=" + userId;
		Order order = null;
		
		try {
			result = com.branoto.net.HttpRequest.sendPost(url, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// result starts as the empty string, so a failed POST lands here and returns null instead
		// of being parsed.
		if(result.equals(""))
			return null;
		else
			order = JsonHelper.parseObject(result, Order.class);
		
    	return order;
    }
    
    /**
     * 得到订单信息和订单的签名
     * @param  order 订单
     * @return 支付宝订单信息
     */
    public Order getSign(String order) {
    	String result = "";
		// The order id is appended without escaping, so it must already be URL-safe.
		String url = HttpRequest.URL + "/payment/alipay/Recharge.ashx?action=getsign&orderId=" + order;
		Order aliorder = null;
		
		try {
			result = com.branoto.net.HttpRequest.sendGet(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(result.equals(""))
			return null;
		else
			aliorder = JsonHelper.parseObject(result, Order.class);
		
    	return aliorder;
    }
    
    /**
     * 查询订单状态
     * @param  order 订单
     * @return 订单信息
     */
    public Order getState(String order) {
		// Fills in the Alipay status endpoint; the overload adds the id as an extra query
		// parameter.
		return getState(HttpRequest.URL + "/payment/alipay/Recharge.ashx?action=getorderstate", order);
    }

    /**
     * 查询订单状态
     * @param resultURL 查询订单状态的接口
     * @param orderId 订单
     * @return 订单信息
     */
    public Order getState(String resultURL, String orderId) {
    	String result = "";
		// resultURL must already carry a query string, because the id is joined with & and not
		// with ?.
		String url = resultURL + "&orderid=" + orderId;
		Order aliorder = null;
		
		try {
			result = com.branoto.net.HttpRequest.sendGet(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(result.equals(""))
			return null;
		else
			aliorder = JsonHelper.parseObject(result, Order.class);
		
    	return aliorder;
    }
    
    /**
     * 微信支付2.0 APP支付  得到 appId,partnerId,prepayId,packageValue,nonceStr,sign,timeStamp
     * @return 得到微信签名信息
     */
    public ReqData getWeiXinPay() {		
		String result = "";
		String url = "https://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
		ReqData req = null;
		
		try {
			result = com.branoto.net.HttpRequest.sendGet(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only a reply containing retcode is parsed into ReqData; any other non-empty reply also
		// gives null, because req keeps its initial value.
		if(result.equals(""))
			req = null;
		else if(result != null && result.contains("retcode")){
			req = JsonHelper.parseObject(result, ReqData.class);
		}
		
		return req;
	}
    
    /**
     * 服务器完成微信签名信息
     * @param userId 用户的ID
     * @param money 充值的金额
     * @param mContext 应用程序上下文
     * @return 返回用户微信签名信息
     */
	public WeiReturn payByServer(int userId, String money, Context mContext) {
		// Fills in the app server's WeChat signing endpoint and forwards the user, amount and
		// context to the overload.
		return payByServer(HttpRequest.URL + "Payment/WeiXin/Recharge.ashx?action=getwxpayment", userId, money, mContext);
	}

	/**
	 * 服务器完成微信签名信息
	 * @param serverURL 签名接口
	 * @param userId 付款方的ID
	 */
	public WeiReturn payByServer(String serverURL, int userId, String money, Context mContext) {
		WeiReturn weiReturn = null;
		// The device IP from getIp joins userId and money in the query. serverURL must already
		// hold a query string, and money must be URL-safe, since nothing here escapes these
		// values.
		String url = serverURL + "&userid=" + 
					userId + "&money=" + money + "&ip=" + getIp(mContext);
		String result = "";

		try {
			result = com.branoto.net.HttpRequest.sendGet(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(result.equals("")){
			weiReturn = null;
		}else{
			weiReturn = JsonHelper.parseObject(result, WeiReturn.class);
		}
		
		return weiReturn;
	}
	
	/**
	 * Posts a unified-order XML request directly to WeChat Pay and turns the XML reply into an Xml
	 * bean through getXml; a failed or empty post gives null.
	 */
	public Xml getWeiXinPrepay(final HashMap<String,Object> params_init, final String sign_init){
		String result = "";
		String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
		
		//获取prepayId
		try {
			// Each element takes its value from params_init by key, and a missing key is written
			// as the text null. total_fee must be an Integer, because a failed cast throws
			// ClassCastException, which the IOException catch does not stop.
			String xmlStr = "<xml>"+
				"<appid>"+params_init.get("appid")+"</appid>"+
				"<attach>"+params_init.get("attach")+"</attach>"+
				"<body>"+params_init.get("body")+"</body>"+
				"<mch_id>"+params_init.get("mch_id")+"</mch_id>"+
				"<nonce_str>"+params_init.get("nonce_str")+"</nonce_str>"+
				"<notify_url>"+params_init.get("notify_url")+"</notify_url>"+
				"<out_trade_no>"+params_init.get("out_trade_no")+"</out_trade_no>"+
				"<spbill_create_ip>"+params_init.get("spbill_create_ip")+"</spbill_create_ip>"+
				"<total_fee>"+(Integer)params_init.get("total_fee")+"</total_fee>"+
				"<trade_type>"+params_init.get("trade_type")+"</trade_type>"+
				"<sign>"+sign_init+"</sign>"+
				"</xml>";
			
			result = com.branoto.net.HttpRequest.sendPost(url, xmlStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Xml prepay = null;

		if(result.equals(""))
			prepay = null;
		else{
			prepay = getXml(result);
		}
		
    	return prepay;
	}
	/**
	 * Runs a SAX parse with SAXPraserHelper as the content handler and returns the first entry it
	 * collected. Any exception, whether from parser setup, the parse or taking that entry, is
	 * printed and yields null.
	 */
	private Xml getXml(String parseStr)
	{
		Xml xml=null;
		try
		{
			//将特定字符串，转换为输入流。
			StringReader read = new StringReader(parseStr);
			InputSource source = new InputSource(read);
			SAXParserFactory spf = SAXParserFactory.newInstance();//创建SAXParser工厂实例
			SAXParser sp =  spf.newSAXParser();//使用SAXParser工厂创建一个SAXParser实例
			XMLReader xr = sp.getXMLReader();//获取sax解析的XMLReader，此处才是真正干活的
			//关闭外部实体解析，解析器不支持时忽略
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException ignored)
			{
			}
			SAXPraserHelper saxHelper = new SAXPraserHelper();//此为自定义的辅助类，用来解析数据的
			xr.setContentHandler(saxHelper);//将自定义的saxHelper放入到XMLReader中
			xr.parse(source);//解析数据
			xml=saxHelper.getList().get(0);//获取解析完成后的数据
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return xml;
	}
	/**
	 * 获取 手机的IP
	 * @param mContext 应用程序上下文
	 * @return 本地的IP
	 */
	public String getIp(Context mContext){
		//获取wifi服务
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启：没开时（如用移动数据）取其他网络接口的地址
        if (!wifiManager.isWifiEnabled()) {
            // With Wi-Fi off, the interfaces are scanned and the first non-loopback IPv4 address
            // is returned, skipping IPv6. If none is found, or listing throws SocketException,
            // control falls through to the Wi-Fi lookup below.
            try {
                for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(face.getInetAddresses())) {
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // getIpAddress packs the address with the first octet in the lowest byte, so the bytes are
        // read from low to high: 0x04030201 gives octets 1, 2, 3, 4 in that order. The last & 0xFF
        // is needed because >> keeps the sign, so a top byte of 128 or more would otherwise print
        // as negative.
        String ip = (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
        return ip;

	}
}
