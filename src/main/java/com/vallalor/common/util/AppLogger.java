package com.vallalor.common.util;

import android.util.Log;

/**
 * 日志输出，仅在调试模式下输出。
 */
public class AppLogger {
    private static final String DEFAULT_TAG = "AppLogger";

    /**
     * A String tag is used as is; any other object is named by its class's simple name.
     */
    public static void log(Object tag, String msg) {
        if (DeviceInfo.isDebug()) {
            String tagName = tag instanceof String ? (String) tag
                    : tag == null ? DEFAULT_TAG : tag.getClass().getSimpleName();
            Log.d(tagName, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }
}
