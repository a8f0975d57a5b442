/*
 * Wraps one named SharedPreferences file with static typed getters and setters. It also offers
 * named accessors for the login session: token, lock, user name, user id, mobile, login flag and
 * money-lock flag. Every method opens the file by the same name, so a value written by one
 * accessor is seen by all the others. Writes go through apply, which updates the in-memory copy at
 * once and saves to disk in the background.
 */
package com.prinebex.wealth.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataKeeper {
    /**
     * All keys live in this single preferences file; renaming it would leave previously stored
     * values unread.
     */
    private static final String prefsName = "_VER_DATA_KEEPER";
    private static final String tokenKey = "KEY_TOKEN";
    private static final String lockKey = "KEY_LOCK";
    private static final String usernameKey = "KEY_USERNAME";
    private static final String userIdKey = "KEY_USERID";
    private static final String isLoginKey = "KEY_ISLOGIN";
    private static final String userMobileKey = "KEY_USERMBL";
    private static final String lockMoneyKey = "KEY_LOCKMONEY";

    /**
     * These two keys are public so that other code can read and write them through the generic get
     * and put methods.
     */
    public static final String modeKey = "KEY_MODE";
    public static final String firstLaunchKey = "KEY_FIRST";

    /**
     * Passing null to putString removes the entry, so the string getters return their default null
     * afterwards. The login flag is stored as false rather than removed. The mobile, mode and
     * first-launch entries are left as they are.
     */
    public static void clearAll(Context context) {
        setLock(context, null);
        setToken(context, null);
        setLockMoney(context, null);
        setLogin(context, false);
        setUserId(context, null);
        setUserName(context, null);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply reports no failure, but a later read in the same process still sees the new value
        // because the in-memory map is updated first.
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * The default is returned when the key is absent; reading a key that was stored under another
     * type throws ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        return prefs.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        return prefs.getLong(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_APPEND);
        return prefs.getFloat(key, defValue);
    }

    public static String getToken(Context context) {
        return getString(context, tokenKey, null);
    }

    public static void setToken(Context context, String token) {
        putString(context, tokenKey, token);
    }

    public static String getLock(Context context) {
        return getString(context, lockKey, null);
    }

    public static void setLock(Context context, String lock) {
        putString(context, lockKey, lock);
    }

    /**
     * Defaults to false, so an empty file, or one cleared by clearAll, reads as logged out.
     */
    public static boolean isLogin(Context context) {
        return getBoolean(context, isLoginKey, false);
    }

    public static String getUserName(Context context) {
        return getString(context, usernameKey, null);
    }

    public static String getUserId(Context context) {
        return getString(context, userIdKey, null);
    }

    public static String getUserMobile(Context context) {
        return getString(context, userMobileKey, null);
    }

    /**
     * Returns the raw stored string or null; JSMethod.loadJs maps anything other than "0" or "1"
     * to "1".
     */
    public static String getLockMoney(Context context) {
        return getString(context, lockMoneyKey, null);
    }

    public static void setLockMoney(Context context, String lockMoney) {
        putString(context, lockMoneyKey, lockMoney);
    }

    public static void setUserMobile(Context context, String userMobile) {
        putString(context, userMobileKey, userMobile);
    }

    public static void setLogin(Context context, boolean isLogin) {
        putBoolean(context, isLoginKey, isLogin);
    }

    public static void setUserName(Context context, String userName) {
        putString(context, usernameKey, userName);
    }

    public static void setUserId(Context context, String userId) {
        putString(context, userIdKey, userId);
    }
}
