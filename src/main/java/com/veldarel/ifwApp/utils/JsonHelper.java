package com.veldarel.ifwApp.utils;

import java.util.List;

/**
 * Passes array parsing unchanged to com.branoto.tool.JsonHelper.parseArray.
 */
public class JsonHelper {

	public static <T> List<T> parseArray(String json, Class<T> c) {
		return com.branoto.tool.JsonHelper.parseArray(json, c);
	}
}
