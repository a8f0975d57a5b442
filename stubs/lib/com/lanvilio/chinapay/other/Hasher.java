// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.Hasher
// (the digest a request is signed with).
package com.lanvilio.chinapay.other;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hasher {

    /** SHA-1 digest of the UTF-8 bytes of the value. */
    public static byte[] hash(String value) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
