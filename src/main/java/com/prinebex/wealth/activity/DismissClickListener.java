/*
 * Dialog button handler that closes its dialog and takes no further action, so choosing it leaves
 * the screen as it was.
 */
package com.prinebex.wealth.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final WbfMainActivity mainActivity;

    DismissClickListener(WbfMainActivity owner) {
        mainActivity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
