/*
 * Clears the lock activity's drawn pattern on any message; returning false still lets the
 * Handler's own handleMessage run.
 */
package com.prinebex.wealth.lock;

import android.os.Handler;
import android.os.Message;

class LockHandlerCallback implements Handler.Callback {

    final LockActivity activity;

    LockHandlerCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.lockPatternView.clearPattern();
        return false;
    }
}
