package com.prinebex.wealth;

public final class BuildConfig {
    public static final boolean DEBUG = false; //是否是测试版
    public static final String APPLICATION_ID = "com.prinebex.wealth";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL_CODE = "A0311800";
    public static final int VERSION_CODE = 20505;
    public static final String VERSION_NAME = "2.5.5";
    public static final boolean LOG_ENABLED = false;
}
