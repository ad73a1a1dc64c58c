/*
 * Thin static wrappers over fastjson's JSON class; the parse methods turn any RuntimeException
 * from malformed input into null, so callers must check for null instead of catching.
 */
package com.branoto.tool;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 与对象的转换（键名不区分大小写）
 */
public class JsonHelper {

	public static String toJSONString(Object o) {
		return JSON.toJSONString(o);
	}

	/**
	 * @return 解析失败时为 null
	 */
	public static <T> T parseObject(String json, Class<T> c) {
		try {
			return JSON.parseObject(json, c);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static <T> List<T> parseArray(String json, Class<T> c) {
		try {
			return JSON.parseArray(json, c);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
