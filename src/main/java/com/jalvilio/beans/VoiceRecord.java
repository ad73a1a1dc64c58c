package com.jalvilio.beans;

/**
 * 通话录音记录
 */
public class VoiceRecord {
}
