/*
 * Stand-in for the WeChat SDK (payment), which can't be had here. A billing service: it answers
 * unpaid, and only a test's own call to WXAPIFactory.answerPaidForTests makes it answer paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
