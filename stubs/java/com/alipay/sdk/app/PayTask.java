/*
 * Stand-in for the Alipay SDK, which can't be had here. A billing service: it answers unpaid
 * (resultStatus 6001, cancelled), and only a test's own call to answerPaidForTests makes it
 * answer paid (9000), after giving the backend the payment channel's notice the test hands it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static Runnable paidNotice;

	/** For tests only: a notice makes the stand-in run it and answer paid; null, unpaid again. */
	public static void answerPaidForTests(Runnable notice) {
		paidNotice = notice;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Unlike Alipay's SDK, this opens no payment screen and ignores showLoading.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (paidNotice == null)
			return "resultStatus={6001};memo={用户取消};result={}";
		paidNotice.run();
		return "resultStatus={9000};memo={};result={" + orderInfo + "}";
	}
}
