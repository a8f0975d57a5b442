package com.vallalor.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.vallalor.common.bean.vo.EventExit;
import com.vallalor.common.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类：在EventBus上接收关闭事件，并支持从左边缘右滑关闭页面。
 */
public class CommonBaseActivity extends AppCompatActivity {

    /**
     * A swipe must start within this distance of the left edge, in dp.
     */
    private static final int SWIPE_EDGE_DP = 20;
    /**
     * And move right at least this far, in dp.
     */
    private static final int SWIPE_DISTANCE_DP = 100;

    private boolean swipeBackEnabled = true;
    private boolean swipeTracking = false;
    private float swipeStartX;
    private float swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * An event naming no class closes every screen; one naming a class closes only screens of it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventExit event) {
        if (event.getActivityClass() == null || event.getActivityClass() == getClass()) {
            finish();
        }
    }

    /**
     * 开启或关闭右滑关闭页面
     */
    public void setSwipeBackEnabled(boolean enabled) {
        this.swipeBackEnabled = enabled;
    }

    /**
     * A touch that starts near the left edge and is lifted far enough to the right, more across
     * than down, finishes the screen. Touches still reach the views as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (swipeBackEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = ev.getX();
                    swipeStartY = ev.getY();
                    swipeTracking = swipeStartX <= DisplayUtil.dipToPx(this, SWIPE_EDGE_DP);
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - swipeStartX;
                    float dy = Math.abs(ev.getY() - swipeStartY);
                    if (swipeTracking && dx >= DisplayUtil.dipToPx(this, SWIPE_DISTANCE_DP) && dx > dy) {
                        finish();
                    }
                    swipeTracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeTracking = false;
                    break;
            }
        }
        return handled;
    }
}
