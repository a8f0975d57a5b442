/*
 * Dialog button handler that closes its dialog and then posts an exit event on the default event
 * bus, so any subscriber there can shut the app down.
 */
package com.prinebex.wealth.activity;

import android.content.DialogInterface;

import com.vallalor.common.bean.vo.EventExit;

import org.greenrobot.eventbus.EventBus;

class ExitClickListener implements DialogInterface.OnClickListener {

    final WbfMainActivity mainActivity;

    ExitClickListener(WbfMainActivity owner) {
        mainActivity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EventBus.getDefault().post(new EventExit());
    }
}
