/*
 * Synchronous HTTP helpers built on HttpURLConnection: sendGet and sendPost share send, getBytes
 * reads raw bytes, and all of them open connections through open, which escapes the address and
 * sets 10 s and 20 s timeouts. Non-2xx responses yield empty content rather than an error, while
 * network failures throw IOException. Every call blocks.
 */
package com.jalvilio.connections;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 服务器地址和同步的 GET/POST 请求。地址取系统属性 ifw.url，默认指向本机。
 */
public class HttpRequest
{
	/**
	 * Resolved once when the class loads, so setting the property later has no effect.
	 */
	public static final String URL = System.getProperty("ifw.url", "http://127.0.0.1:8080/ifw/");
	public static final String PICURL = URL;
	public static final String VKURL = URL;

	public String sendGet(String url) throws IOException
	{
		return send(url, null);
	}

	/**
	 * @param params 表单内容（a=1&b=2），原样发送
	 */
	public String sendPost(String url, String params) throws IOException
	{
		return send(url, params);
	}

	/**
	 * 返回响应内容，失败的响应返回 ""
	 */
	public static byte[] getBytes(String url) throws IOException
	{
		HttpURLConnection conn = open(url);
		try
		{
			// Integer division keeps every 2xx code: 204 passes, while 304 returns the empty
			// array.
			return conn.getResponseCode() / 100 == 2 ? read(conn.getInputStream()) : new byte[0];
		}
		finally
		{
			conn.disconnect();
		}
	}

	private static String send(String url, String params) throws IOException
	{
		HttpURLConnection conn = open(url);
		try
		{
			if (params != null)
			{
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2)
				return "";
			return new String(read(conn.getInputStream()), "UTF-8").trim();
		}
		finally
		{
			conn.disconnect();
		}
	}

	/**
	 * 地址中的空格和中文等字符按 UTF-8 转义后再连接（已转义的部分不变）
	 */
	private static HttpURLConnection open(String url) throws IOException
	{
		StringBuilder escaped = new StringBuilder();
		for (byte b : url.getBytes("UTF-8"))
		{
			// Bytes are signed, so every byte of a multi-byte UTF-8 character is negative and gets
			// escaped. A space becomes %20 and é becomes %C3%A9, while % itself is kept, which
			// leaves existing escapes intact.
			if (b > ' ' && b < 0x7f && "\"<>{}|\\^`".indexOf(b) < 0)
				escaped.append((char) b);
			else
				escaped.append(String.format("%%%02X", b & 0xff));
		}
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(escaped.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
