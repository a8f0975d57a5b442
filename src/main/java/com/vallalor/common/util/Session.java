/*
 * Keeps one static login token; hasToken is false after clear and whenever the token set was null
 * or empty.
 */
package com.vallalor.common.util;

import android.text.TextUtils;

/**
 * 会话：登录令牌只保存在内存中。
 */
public class Session {
    private static String token;

    public static void setToken(String token) {
        Session.token = token;
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public static void clear() {
        token = null;
    }
}
