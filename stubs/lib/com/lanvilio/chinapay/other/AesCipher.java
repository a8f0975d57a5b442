// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.AesCipher
// (AES encryption of requests, replies and the stored config).
package com.lanvilio.chinapay.other;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        return cipher.doFinal(data);
    }

    /**
     * AES takes a key of 16, 24 or 32 bytes: a key of one of these sizes is used as it is,
     * longer key material is cut to 32 bytes, shorter is filled up with zeros.
     */
    private static SecretKeySpec secretKey(byte[] key) {
        int size = key.length >= 32 ? 32 : key.length >= 24 ? 24 : 16;
        return new SecretKeySpec(Arrays.copyOf(key, size), "AES");
    }
}
