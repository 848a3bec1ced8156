/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters, rethrowing a missing algorithm as an unchecked exception.
 */
package com.weltedex.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	
	/**
	 * MD5 digest of a text
	 * @param value 原文,按UTF-8编码
	 * @return 32位大写十六进制摘要
	 */
	public static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// The Byte argument makes %02X print each byte unsigned and padded to two digits,
				// so -1 becomes FF and 5 becomes 05.
				result.append(String.format("%02X", b));
			}
			return result.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
