/*
 * Tests a string for null or zero length; whitespace such as " " counts as present.
 */
package com.selterix.api.util;

public class StringUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
