// Stand-in for the ChromeLikeSwipeLayout library view (pull down at the top of the page, move
// sideways to choose one of the items, release to select it): a FrameLayout around the page that
// tracks a downward pull starting while its content is scrolled to the top, reports the pull
// fraction to its state listeners and, released past the threshold, selects the item under the
// finger (the width split into ITEM_COUNT equal parts, left to right).
package com.opensource.asha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ChromeLikeSwipeLayout extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface OnSwipeStateListener {
        /** The pull moved (or ended, with dragging false and fraction 0); fraction of the threshold, 0..1. */
        void onSwipe(float fraction, boolean dragging);

        /** The pull reached the threshold: releasing now selects an item. */
        void onExpanded();
    }

    /** Items in the pull bar: left, centre, right. */
    private static final int ITEM_COUNT = 3;
    private static final int THRESHOLD_DP = 100;

    private final List<OnSwipeStateListener> stateListeners = new ArrayList<OnSwipeStateListener>();
    private OnItemSelectedListener itemSelectedListener;
    private final int touchSlop;
    private final float threshold;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean expanded;

    public ChromeLikeSwipeLayout(Context context) {
        this(context, null);
    }

    public ChromeLikeSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void addOnSwipeStateListener(OnSwipeStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows one gesture; returns whether a pull is under way. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                expanded = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && !contentScrolled()) {
                    dragging = true;
                }
                if (dragging) {
                    pull(Math.min(1f, Math.max(0f, dy / threshold)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release(expanded ? itemAt(ev.getX()) : -1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release(-1);
                }
                break;
        }
        return dragging;
    }

    private boolean contentScrolled() {
        View content = getChildAt(0);
        return content != null && content.canScrollVertically(-1);
    }

    private void pull(float fraction) {
        if (fraction >= 1f) {
            if (!expanded) {
                expanded = true;
                for (OnSwipeStateListener listener : stateListeners) {
                    listener.onExpanded();
                }
            }
            return;
        }
        expanded = false;
        for (OnSwipeStateListener listener : stateListeners) {
            listener.onSwipe(fraction, true);
        }
    }

    private int itemAt(float x) {
        return Math.max(0, Math.min(ITEM_COUNT - 1, (int) (x * ITEM_COUNT / getWidth())));
    }

    private void release(int position) {
        dragging = false;
        expanded = false;
        for (OnSwipeStateListener listener : stateListeners) {
            listener.onSwipe(0f, false);
        }
        if (position >= 0 && itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(position);
        }
    }
}
