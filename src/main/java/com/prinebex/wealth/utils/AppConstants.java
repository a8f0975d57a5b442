/*
 * Integer codes shared across screens: message codes for the activity and fragment handlers,
 * command codes for onCommand and handleCustomMessage, and request codes for started activities.
 * No two constants here share a value, so a code matched in any switch points to a single
 * constant.
 */
package com.prinebex.wealth.utils;

/**
 * 应用常量：Handler 消息、页面命令与 startActivityForResult 的请求码
 */
public class AppConstants {

    // ------------------------------- BaseActivity Handler 消息 -----------------------------------

    public static final int MSG_COMMAND = 0x101;
    /**
     * Values follow on from MSG_COMMAND; a new code needs a value not yet used anywhere in this
     * class to keep every code distinct.
     */
    public static final int MSG_SHOW_LOADING = 0x102;
    public static final int MSG_HIDE_LOADING = 0x103;
    public static final int MSG_SHOW_ERROR = 0x104;
    public static final int MSG_SHOW_SHARE = 0x105;

    // ------------------------------- Activity 命令 (onCommand) -----------------------------------

    /** 绑定推送 registration id */
    public static final int CMD_BIND_PUSH = 1;
    /** 首个 Tab 页面加载完成（或等待超时） */
    public static final int CMD_TAB_LOADED = 2;
    /** 菜单数据已加载 */
    public static final int CMD_MENU_LOADED = 3;
    /** 隐藏标题栏右侧按钮 */
    public static final int CMD_HIDE_HEAD_BUTTON = 4;
    /** 标题栏右侧显示文字按钮：文字、链接 */
    public static final int CMD_SHOW_TEXT_BUTTON = 5;
    /** 标题栏右侧显示图标按钮：图标地址、链接 */
    public static final int CMD_SHOW_IMAGE_BUTTON = 6;

    // ------------------------------- BaseFragment Handler 消息 -----------------------------------

    public static final int COMMAND = 0x201;
    public static final int SHOW_LOADING = 0x202;
    public static final int HIDE_LOADING = 0x203;
    public static final int SHOW_ERROR = 0x204;

    // ------------------------------- Fragment 命令 (handleCustomMessage) -------------------------

    public static final int STOP_REFRESH = 11;
    /**
     * Fragment commands start at 11, clear of the activity commands 1 to 6.
     */
    public static final int LOAD_URL = 12;
    public static final int CLEAR_CACHE = 13;
    public static final int CLEAR_CACHE_IMAGE = 14;

    // ------------------------------- 请求码 -----------------------------------

    public static final int REQUEST_PERMISSIONS = 100;
    /**
     * Request codes come back in onActivityResult, where they tell the returning screens apart.
     */
    public static final int REQUEST_VERIFY_LOCK = 101;
    public static final int REQUEST_SETUP_LOCK = 102;
    public static final int REQUEST_LOGIN = 103;
    public static final int REQUEST_PAY = 104;
}
