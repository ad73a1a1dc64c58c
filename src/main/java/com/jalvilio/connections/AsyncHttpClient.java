package com.jalvilio.connections;

/**
 * 异步 HTTP 客户端（android-async-http）
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
