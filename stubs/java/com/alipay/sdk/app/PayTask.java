/*
 * Stand-in for the Alipay SDK, which can't be had here. A billing service: it answers unpaid
 * (resultStatus 6001, cancelled), and only a test's own call to answerPaidForTests makes it
 * answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	/** For tests only: makes the stand-in answer paid (or unpaid again). */
	public static void answerPaidForTests(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}" : "resultStatus={6001};memo={用户取消};result={}";
	}
}
