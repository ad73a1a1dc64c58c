/*
 * isEmpty is true only for null or "", so a string of spaces counts as non-empty.
 */
package com.branoto.util;

public class CommonUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}
}
