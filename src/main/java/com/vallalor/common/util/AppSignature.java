/*
 * Fingerprints the running app by hashing its first signing certificate, in the same form that
 * DeviceInfo's release signature constant is written in.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 应用签名
 */
public class AppSignature {

    /**
     * MD5 hex of the app's first signing certificate, or "" when there is none.
     */
    public static String getSignature(Context context) {
        try {
            // GET_SIGNATURES is what makes the package manager fill info.signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first certificate counts; its raw bytes go through Md5Util.
                return Md5Util.md5Hex(signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package is not found or the signature array is null or empty.
        return "";
    }
}
