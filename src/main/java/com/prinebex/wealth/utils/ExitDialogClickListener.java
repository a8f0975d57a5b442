/*
 * Dismisses the clicked dialog, then broadcasts an EventExit through the default EventBus so that
 * subscribed components can react.
 */
package com.prinebex.wealth.utils;

import android.content.DialogInterface;

import com.vallalor.common.bean.vo.EventExit;

import org.greenrobot.eventbus.EventBus;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final VersionChecker owner;
    ExitDialogClickListener(VersionChecker owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EventBus.getDefault().post(new EventExit());
    }
}
