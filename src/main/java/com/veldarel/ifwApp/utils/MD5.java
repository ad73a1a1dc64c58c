package com.veldarel.ifwApp.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes bytes with MD5 and writes each of the 16 digest bytes as two lowercase hex digits, so the
 * result is always 32 characters. A missing algorithm is rethrown as an unchecked
 * IllegalStateException.
 */
public class MD5 {

	/**
	 * @return 小写十六进制的 MD5
	 */
	public static String getMessageDigest(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
