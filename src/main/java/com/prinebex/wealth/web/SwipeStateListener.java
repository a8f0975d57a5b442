/*
 * Fades the hosting WebActivity's header as the layout is pulled, using alpha 1 - fraction
 * (fraction 0.25 gives 0.75), and sets 0 once expanded. Casts the fragment's activity to
 * WebActivity.
 */
package com.prinebex.wealth.web;

import com.prinebex.wealth.activity.WebActivity;
import com.opensource.asha.ChromeLikeSwipeLayout;

class SwipeStateListener implements ChromeLikeSwipeLayout.OnSwipeStateListener {
    final SuperWebFragment fragment;

    SwipeStateListener(SuperWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipe(float fraction, boolean dragging) {
        //根据 fraction 调整当前window的 alpha
        ((WebActivity) fragment.getActivity()).setHeaderAlpha(1.0f - fraction);
    }

    @Override
    public void onExpanded() {
        ((WebActivity) fragment.getActivity()).setHeaderAlpha(0.0f);
    }
}
