package com.branoto.payproduce;

/**
 * 支付宝的设置（合作者、收款帐号、公钥、回调地址由 OrderInfo 从 Config.properties 读取）
 */
public class AlipayConfig {
}
