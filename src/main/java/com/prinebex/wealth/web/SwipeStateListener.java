package com.prinebex.wealth.web;

import com.prinebex.wealth.activity.WebActivity;
import com.opensource.asha.ChromeLikeSwipeLayout;

class SwipeStateListener implements ChromeLikeSwipeLayout.b {
    final SuperWebFragment fragment;

    SwipeStateListener(SuperWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(float f, boolean flag) {
        //根据 f 调整当前window的 alpha
        ((WebActivity) fragment.getActivity()).setWindowAlpha(1.0f - f);
    }

    @Override
    public void a() {
        ((WebActivity) fragment.getActivity()).setWindowAlpha(0.0f);
    }
}
