// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.Base64Codec
// (Base64 coding; flags as android.util.Base64's, the text written on one line).
package com.lanvilio.chinapay.other;

import android.util.Base64;

public class Base64Codec {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags | Base64.NO_WRAP);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static byte[] decodeBytes(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
