/*
 * Dialog button handler that closes its dialog and reruns the main activity's permission check,
 * which either binds push or asks for permissions again.
 */
package com.prinebex.wealth.activity;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final WbfMainActivity mainActivity;

    RetryClickListener(WbfMainActivity owner) {
        mainActivity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mainActivity.checkAndRequestPermissions();
    }
}
