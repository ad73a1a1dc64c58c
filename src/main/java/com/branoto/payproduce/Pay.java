package com.branoto.payproduce;

import com.branoto.payproduce.bean.PayInfo;
import com.branoto.payproduce.bean.ServerInfo;

import java.util.HashMap;

/**
 * Holds payment settings. Nothing here validates them or checks that they are set.
 */
public class Pay {
	/*支付数据信息*/
	private PayInfo payInfo;
	/*服务端信息*/
	private ServerInfo serverInfo;
	/* 返回的页面 */
	private String backURL;
	/* 支付结果状态码 */
	private HashMap<Integer, String> resultMap; 

	/**
	 * 返回支付的数据信息
	 * @return payInfo
	 */
	public PayInfo getPayInfo() {
		return payInfo;
	}

	/**
	 * 支付数据存入payInfo内
	 * @param payInfo 支付数据
	 */
	public void setPayInfo(PayInfo payInfo) {
		this.payInfo = payInfo;
	}

	/**
	 * 返回服务端的信息
	 * @return serverInfo
	 */
	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * 设置服务端信息
	 * @param serverInfo
	 */
	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * 获得返回的URL地址
	 * @return backURL
	 */
	public String getBackURL() {
		return backURL;
	}

	/**
	 * 设置返回的URL地址
	 * @param backURL 地址
	 */
	public void setBackURL(String backURL) {
		this.backURL = backURL;
	}
	
	/**
	 * 通过传来的代码返回结果
	 * @param code 结果代码
	 * @return 支付结果
	 */
	public String getResultState(int code){
		// Returns null for a code missing from the map. Throws NullPointerException if
		// setResultmap was never called.
		return resultMap.get(code);
	}
	
	public void setResultmap(HashMap<Integer, String> resultMap){
		this.resultMap = resultMap;
	}
}
