/*
 * Acts on the swipe layout's item picks by position. Position 0 posts an EventExit naming
 * WebActivity, 1 refreshes the fragment, and 2 shows a short toast. Any other position is ignored.
 */
package com.prinebex.wealth.web;

import android.widget.Toast;

import com.vallalor.common.bean.vo.EventExit;
import com.prinebex.wealth.activity.WebActivity;
import com.opensource.asha.ChromeLikeSwipeLayout;

import org.greenrobot.eventbus.EventBus;

class SwipeItemListener implements ChromeLikeSwipeLayout.OnItemSelectedListener {
    final SuperWebFragment fragment;

    SwipeItemListener(SuperWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(int pos) {
        if (pos == 0) {
            EventExit event = new EventExit();
            event.setActivityClass(WebActivity.class);
            EventBus.getDefault().post(event);
        } else if (pos == 1) {
            fragment.onRefresh();
        } else if (pos == 2) {
            Toast.makeText(fragment.getContext(), "分享", Toast.LENGTH_SHORT).show();
        }
    }
}
