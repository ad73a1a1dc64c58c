/*
 * Holds a key and a display text; toString returns only the text, which list widgets show.
 */
package com.branoto.collection;

/**
 * 下拉框的一项：键为编号，显示值
 */
public class KeyValuePair {

	private String key;
	private String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
