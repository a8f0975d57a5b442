/*
 * Dialog button handler that dismisses the dialog and then posts an EventExit on the default
 * EventBus for subscribers to handle.
 */
package com.prinebex.wealth.utils;

import android.content.DialogInterface;

import com.vallalor.common.bean.vo.EventExit;

import org.greenrobot.eventbus.EventBus;

class ExitClickListener implements DialogInterface.OnClickListener {

    final VersionChecker owner;
    ExitClickListener(VersionChecker owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EventBus.getDefault().post(new EventExit());
    }
}
