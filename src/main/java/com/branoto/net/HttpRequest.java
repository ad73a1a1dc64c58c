/*
 * Static shortcuts that create a new com.jalvilio.connections.HttpRequest for each call and return
 * its reply body, so failed responses here also yield an empty string.
 */
package com.branoto.net;

import java.io.IOException;

/**
 * 静态的同步请求，由 com.jalvilio.connections.HttpRequest 完成
 */
public class HttpRequest {

	public static String sendGet(String url) throws IOException {
		return new com.jalvilio.connections.HttpRequest().sendGet(url);
	}

	public static String sendPost(String url, String params) throws IOException {
		return new com.jalvilio.connections.HttpRequest().sendPost(url, params);
	}
}
