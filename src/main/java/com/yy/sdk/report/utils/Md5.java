/*
 * Hashes text to lower-case hexadecimal MD5 with the JDK's MessageDigest.
 */
package com.yy.sdk.report.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String encode(String text) {
        try {
            // A null text throws NullPointerException at getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF keeps negative bytes at two digits: byte -1 becomes 255 and
                // prints "ff", so the 16-byte digest always yields 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires both MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
