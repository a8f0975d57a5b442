/*
 * Static source of runtime facts. The server address follows a mutable service mode, version and
 * channel come from BuildConfig, SDK keys come from manifest meta-data or fixed release values,
 * and device ids come from telephony, secure settings or network interfaces. serviceMode and debug
 * are process-wide statics without locking, so setServiceMode and setDebugMode affect only calls
 * made after them. getServerUrl and isServerUrl need Application.getInstance() to be ready.
 */
package com.vallalor.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vallalor.common.R;
import com.vallalor.common.app.Application;
import com.vallalor.common.bean.em.SerivceMode;
import com.prinebex.wealth.BuildConfig;

import java.net.NetworkInterface;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * 设备与运行环境信息：服务地址、版本、渠道、SDK密钥与设备标识。
 */
public class DeviceInfo {

    /**
     * Fixed release value returned by getReleaseJPushAppKey, unlike getJPushAppKey, which reads
     * the manifest.
     */
    private static final String RELEASE_JPUSH_APPKEY = "YOUR_JPUSH_APPKEY";
    /**
     * Fixed release value returned by getReleaseUmengKey, unlike getUmengKey, which reads the
     * manifest.
     */
    private static final String RELEASE_UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    /**
     * Returned as written; getPackageName returns the running package instead.
     */
    private static final String RELEASE_PACKAGE_NAME = "com.prinebex.wealth";
    /**
     * MD5 of the release signing certificate, as AppSignature.getSignature gives it.
     */
    private static final String RELEASE_SIGNATURE = "YOUR_RELEASE_SIGNATURE_MD5";

    /**
     * Online until setServiceMode changes it.
     */
    private static SerivceMode serviceMode = SerivceMode.Online;
    /**
     * Off by default, which keeps AppLogger silent until setDebugMode(true) is called.
     */
    private static boolean debug = false;

    public static void setServiceMode(SerivceMode mode) {
        serviceMode = mode;
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The server address of the current mode, read from the string resources; always ends with "/".
     */
    public static String getServerUrl() {
        int resId;
        switch (serviceMode) {
            case Developer:
                resId = R.string.server_url_developer;
                break;
            case Test:
                resId = R.string.server_url_test;
                break;
            // Online and any other mode map to the online address.
            default:
                resId = R.string.server_url_online;
                break;
        }
        // The resource is read on every call, so a mode change shows up at once.
        String url = Application.getInstance().getString(resId);
        return url.endsWith("/") ? url : url + "/";
    }

    public static boolean isServerUrl(String url) {
        // Null gives false; the match is case-sensitive and uses the current mode's address.
        return url != null && url.startsWith(getServerUrl());
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * The version code as text, sent as CHK_VERSION.
     */
    public static String getVersion() {
        // For example, version code 12 gives "12".
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getChannel(Context context) {
        // The context is not used; the channel is fixed at build time.
        return BuildConfig.CHANNEL_CODE;
    }

    public static String getJPushAppKey(Context context) {
        // Reads the manifest meta-data entry JPUSH_APPKEY, giving "" when it is absent.
        return getMetaData(context, "JPUSH_APPKEY");
    }

    public static String getUmengKey(Context context) {
        return getMetaData(context, "UMENG_APPKEY");
    }

    public static String getReleaseJPushAppKey() {
        return RELEASE_JPUSH_APPKEY;
    }

    public static String getReleaseUmengKey() {
        return RELEASE_UMENG_APPKEY;
    }

    public static String getReleasePackageName() {
        return RELEASE_PACKAGE_NAME;
    }

    public static String getReleaseSignature() {
        return RELEASE_SIGNATURE;
    }

    /**
     * The application meta-data value of the manifest, or "" when it is absent.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A non-text value, such as a number, is turned into text by String.valueOf.
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package is not found, the bundle is null or the key is absent.
        return "";
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    /**
     * The telephony device id when READ_PHONE_STATE is granted and the system gives one, otherwise
     * ANDROID_ID.
     */
    public static String getImei(Context context) {
        String id = null;
        // getDeviceId is tried only when the permission is granted.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later keep the device id from ordinary apps.
                e.printStackTrace();
            }
        }
        // Covers an empty or null id from telephony as well as a missing permission or a thrown
        // SecurityException.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Can still be null if secure settings have no ANDROID_ID.
        return id;
    }

    /**
     * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", or "" when the system does not give it.
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any case, is used.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // A wlan0 without a hardware address ends the search at once with "".
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // The mask gives a value from 0 to 255, so the byte -1 prints as "ff".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any exception while listing interfaces falls through to "".
            e.printStackTrace();
        }
        // Also reached when no wlan0 interface exists.
        return "";
    }

    public static String getPushId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Preferences file of the common library (holds the session cookie).
     */
    public static String getPrefsName(Context context) {
        // For example, package "com.x.app" gives "com.x.app_common".
        return context.getPackageName() + "_common";
    }

    /**
     * True once an obfuscator has renamed this class.
     */
    public static boolean isObfuscated() {
        // Compares the class's runtime simple name with its source name, so a renamed class gives
        // true.
        return !DeviceInfo.class.getSimpleName().equals("DeviceInfo");
    }
}
