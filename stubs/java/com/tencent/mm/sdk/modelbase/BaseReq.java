/*
 * Stand-in for the WeChat SDK (payment), which can't be had here. A billing service: it answers
 * unpaid, and only a test's own call to WXAPIFactory.answerPaidForTests makes it answer paid.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
