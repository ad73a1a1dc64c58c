/*
 * Subclass that adds only a fixed serialVersionUID to the library's RequestParams.
 */
package com.jalvilio.connections;

/**
 * 表单参数，放入文件时按 multipart 发送（android-async-http）
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
	private static final long serialVersionUID = 1L;
}
