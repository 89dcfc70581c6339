/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal.
 * Checked exceptions are rethrown as IllegalStateException.
 */
package com.norvario.wbj.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Util {

    private MD5Util() {
    }

    /**
     * 返回字符串（UTF-8）的 32 位小写十六进制 MD5
     */
    public static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null content throws NullPointerException here, and that exception is not caught.
            byte[] bytes = digest.digest(content.getBytes("UTF-8"));
            // MD5 always yields 16 bytes, so the builder is sized for exactly 32 hex characters.
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking removes sign extension, so a byte of -1 becomes 255 ("ff") rather than a
                // negative int.
                int value = b & 0xff;
                // Integer.toHexString drops leading zeros, so padding keeps every byte at two
                // characters; for example, 10 gives "0a" rather than "a".
                if (value < 0x10) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
