/*
 * Stand-in for the WeChat SDK (payment), which can't be had here. A billing service: it answers
 * unpaid, and only a test's own call to WXAPIFactory.answerPaidForTests makes it answer paid.
 */
package com.tencent.mm.sdk.modelbase;

/** errCode 0 is paid, -2 cancelled (not paid). */
public class BaseResp {
	public int errCode;
}
