/*
 * Stand-in for the WeChat SDK (payment), which can't be had here. A billing service: it answers
 * unpaid, and only a test's own call to WXAPIFactory.answerPaidForTests makes it answer paid.
 * (The paid answer runs the payment channel's notice to the backend that the test hands it.)
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static Runnable paidNotice;

	/**
	 * For tests only: a notice (the payment channel's to the backend) makes the stand-in run it
	 * and answer paid; null, unpaid again.
	 */
	public static void answerPaidForTests(Runnable notice) {
		paidNotice = notice;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				// Always true even without WeChat, which the SDK checks for.
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			/** Answers a payment at once through the app's wxapi.WXPayEntryActivity. */
			@Override
			public boolean sendReq(BaseReq req) {
				// No WeChat opens: the app's pay entry screen gets errCode 0 or -2 at once.
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				if (paidNotice != null)
					paidNotice.run();
				answer.putExtra(ERR_CODE, paidNotice != null ? 0 : -2);
				context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(ERR_CODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
