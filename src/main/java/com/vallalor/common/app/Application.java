package com.vallalor.common.app;

import android.os.SystemClock;
import android.widget.Toast;

import com.vallalor.common.R;
import com.vallalor.common.bean.vo.EventExit;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用基类：保存实例，启动推送SDK，处理"再按一次退出"。
 */
public class Application extends android.app.Application {

    /**
     * A second back press within this many milliseconds exits.
     */
    private static final long EXIT_INTERVAL = 2000;

    private static Application instance;

    /**
     * Starts one interval back, so the very first press never counts as the second.
     */
    private long lastExitPressTime = -EXIT_INTERVAL;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 启动推送SDK
     *
     * @param debug 是否输出SDK调试日志
     */
    public void initSdks(boolean debug) {
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(this);
    }

    /**
     * Called each time an activity resumes; does nothing here, subclasses add their work.
     */
    public void onActivityResumed() {
    }

    /**
     * The first call shows a hint; a second call within 2 s posts EventExit, which closes every
     * screen.
     */
    public void confirmExit() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastExitPressTime < EXIT_INTERVAL) {
            lastExitPressTime = -EXIT_INTERVAL;
            EventBus.getDefault().post(new EventExit());
        } else {
            lastExitPressTime = now;
            Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        }
    }
}
