/*
 * Stand-in for the WeChat SDK (payment), which can't be had here. A billing service: it answers
 * unpaid, and only a test's own call to WXAPIFactory.answerPaidForTests makes it answer paid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
