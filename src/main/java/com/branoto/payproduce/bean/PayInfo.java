package com.branoto.payproduce.bean;

/**
 * 支付数据信息
 */
public class PayInfo {
}
