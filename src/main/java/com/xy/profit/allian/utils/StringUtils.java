/*
 * String checks that treat null and empty differently, plus an MD5 digest shown as lowercase hex.
 */
package com.xy.profit.allian.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Also treats the literal text "null", in any case, as empty; the share records rely on this
	 * for AppConfig.userId.
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null || str.equals("") || str.equalsIgnoreCase("null"));
	}

	/**
	 * Only null or zero length count as empty here, so "null" is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 空值转空字符串
	 */
	public static String nullToEmpty(String string) {
		return (string == null) ? "" : string;
	}

	
	/**
	 * md5加密
	 */
	public static String md5(String func) {
		// Hashes the default-charset bytes and writes each digest byte as two hex digits, high
		// nibble first, giving 32 lowercase characters. It returns "" if MD5 is unavailable.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(func.getBytes());
			byte[] bb = md.digest();
			char[] chars = new char[bb.length * 2];
			for (int i = 0; i < bb.length; i++) {
				// The shift keeps the sign bit, but & 0xf keeps only the low four bits: byte 0xAB
				// (-85) gives -6 & 0xf = 0xA, then 0xB.
				chars[i * 2] = HEX_DIGITS[(bb[i] >> 4 & 0xf)];
				chars[i * 2 + 1] = HEX_DIGITS[(bb[i] & 0xf)];
			}
			return new String(chars).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
