package com.branoto.payproduce;

/**
 * 微信支付类
 */

public class WeiPay extends Pay{
}
