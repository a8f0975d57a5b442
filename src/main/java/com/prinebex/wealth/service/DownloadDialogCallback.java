/*
 * Handles the progress dialog's positive button: it runs the base handling and then dismisses the
 * dialog. It also keeps the observer it was given.
 */
package com.prinebex.wealth.service;

import com.afollestad.materialdialogs.MaterialDialog;

class DownloadDialogCallback extends MaterialDialog.ButtonCallback {
    final DownloadProgressObserver observer;

    DownloadDialogCallback(DownloadProgressObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        dialog.dismiss();
    }
}
