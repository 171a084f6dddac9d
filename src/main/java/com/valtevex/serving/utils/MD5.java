package com.valtevex.serving.utils;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes as 32 lowercase hex digits (request signatures and password).
 */
public class MD5 {

	public static String encrypt(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// & 0xff turns the signed byte into 0–255, and %02x keeps the leading zero: 0x0a
				// gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to throw.
			throw new RuntimeException(e);
		}
	}
}
