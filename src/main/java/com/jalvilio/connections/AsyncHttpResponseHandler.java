package com.jalvilio.connections;

/**
 * 异步请求的回调，在创建它的线程上执行（android-async-http）
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
