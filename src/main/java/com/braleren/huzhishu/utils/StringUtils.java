/*
 * Null-aware string checks: whitespace-only counts as empty, and isEquals is false whenever a is
 * null, so notEquals(null, null) is true.
 */
package com.braleren.huzhishu.utils;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isEquals(String a, String b) {
		return a != null && a.equals(b);
	}

	public static boolean notEquals(String a, String b) {
		return !isEquals(a, b);
	}
}
