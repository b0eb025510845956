/*
 * MD5 of the UTF-8 bytes; each byte masked with 0xff prints as two hex digits (-1 gives "ff"); any
 * exception yields an empty string.
 */
package com.yy.caishe.common.mminer;

import java.security.MessageDigest;

public class MD5Encode {

	// 32位小写十六进制摘要
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
