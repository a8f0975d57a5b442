/*
 * Runs on the UI thread when the version check reports the client as not authorized; it shows a
 * long toast through the owner's activity and posts a sticky exit event.
 */
package com.prinebex.wealth.utils;

import android.widget.Toast;

import com.vallalor.common.bean.vo.EventExit;
import com.prinebex.wealth.R;

import org.greenrobot.eventbus.EventBus;

class NotAuthRunnable implements Runnable {
    final VersionChecker owner;

    NotAuthRunnable(VersionChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, R.string.wbf_update_msg_notAuth, Toast.LENGTH_LONG).show();
        EventBus.getDefault().postSticky(new EventExit());
    }
}
