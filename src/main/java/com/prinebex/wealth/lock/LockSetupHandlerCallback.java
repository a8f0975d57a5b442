/*
 * On any message, sets the setup activity's isSetPass to 1 and then forces login; returning true
 * consumes the message.
 */
package com.prinebex.wealth.lock;

import android.os.Handler;
import android.os.Message;

class LockSetupHandlerCallback implements Handler.Callback {

    final LockSetupActivity activity;

    LockSetupHandlerCallback(LockSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.isSetPass=1;
        activity.forceLogin();
        return true;
    }
}
