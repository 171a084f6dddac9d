package com.valtevex.serving.utils;

import com.alibaba.fastjson.JSON;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNull(String s) {
		// Whitespace counts as non-empty here, unlike isBlank.
		return isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** True if the text is a JSON object or array. */
	public static boolean isJson(String s) {
		if (isBlank(s)) {
			return false;
		}
		try {
			// Only objects and arrays parse to JSON subclasses. A scalar like "12" parses but
			// returns false.
			return JSON.parse(s.trim()) instanceof JSON;
		} catch (Exception e) {
			return false;
		}
	}

	/** The int value of the text, 0 when it is not a number. */
	public static int toInt(String s) {
		try {
			// Null, blank, non-numeric and out-of-int-range text all give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
