// Stands for the ChinaPay plug-in's RSA class in com.lanvilio.chinapay.other
// (wraps the session key with the server's RSA public key; only the holder of the
// matching private key can read it back).
package com.lanvilio.chinapay.other;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

    /**
     * @param data      the bytes to wrap
     * @param publicKey the X.509 encoding of the RSA public key
     */
    public static byte[] encrypt(byte[] data, byte[] publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
