package com.branoto.payproduce.bean;

/**
 * 服务端信息
 */
public class ServerInfo {
}
