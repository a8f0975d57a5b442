/*
 * Sends every click on the view it is attached to into the lock activity's forced-login path.
 */
package com.prinebex.wealth.lock;

import android.view.View;

class LockClickListener implements View.OnClickListener {

    final LockActivity activity;

    LockClickListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.forceLogin();
    }
}
