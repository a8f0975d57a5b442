/*
 * Retry action for the error view: a click runs the fragment's onRefresh, reloading the current
 * page without cache.
 */
package com.prinebex.wealth.web;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final BaseWebFragment fragment;

    RefreshClickListener(BaseWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRefresh();
    }
}
