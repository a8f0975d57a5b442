// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.Logger.
package com.lanvilio.chinapay.other;

import android.util.Log;

public class Logger {
    private static final String TAG = "ChinaPay";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
