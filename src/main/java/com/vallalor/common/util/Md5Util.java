/*
 * Hashes a byte array with the platform's MD5 MessageDigest and writes the digest out as hex text.
 */
package com.vallalor.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * MD5 of the bytes as 32 lowercase hex digits.
     */
    public static String md5Hex(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(data)) {
            // Masking with 0xff maps the signed byte to 0–255, so -1 prints as ff; %02x pads 10 to
            // 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
