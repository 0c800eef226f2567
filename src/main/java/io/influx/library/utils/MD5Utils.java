/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters. Any exception, including one from a null input, returns null.
 */
package io.influx.library.utils;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Utils {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 对字符串(UTF-8)做MD5加密
	 * 
	 * @return 32位十六进制字符串(大写)，失败返回null
	 */
	public static String enCode(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			char[] chars = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// The mask removes sign extension. For example, byte 0xA7 is -89, >>4 gives -6,
				// and &0x0f turns that into 10, which picks 'A'; the low nibble 7 picks '7'.
				chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
			}
			return new String(chars);
		} catch (Exception e) {
			return null;
		}
	}
}
