/*
 * Shows a short toast with the given message over the dialog's activity; BaseDialog.showToast
 * posts it to that activity's UI thread.
 */
package com.prinebex.wealth.share;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final BaseDialog dialog;
    final String message;

    ToastRunnable(BaseDialog baseDialog, String message) {
        this.dialog = baseDialog;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(dialog.activity, message, Toast.LENGTH_SHORT).show();
    }
}
