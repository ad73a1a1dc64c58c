/*
 * Receives the WeChat payment callback. onCreate hands the launch intent to the WeChat API, which
 * calls onResp, and then the activity finishes at once. onResp broadcasts Contants.weipayResult
 * with "success" when errCode is 0; otherwise it sends "fail" followed by the code, such as
 * "fail-1".
 */
package com.veldarel.ifwApp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.veldarel.ifwApp.utils.Contants;

/**
 * 微信支付的结果：以广播告诉充值界面（payResult 为 success 或 fail 加错误码）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are forwarded.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent result = new Intent(Contants.weipayResult);
		result.putExtra("payResult", resp.errCode == 0 ? "success" : "fail" + resp.errCode);
		sendBroadcast(result);
	}
}
