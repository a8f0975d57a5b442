/*
 * Shares the dialog's current item, with its server-filled content, through ShareHelper when run
 * on the UI thread.
 */
package com.prinebex.wealth.share;

import com.vallalor.common.net.ShareHelper;

class ShareRunnable implements Runnable{
    final ShareDialog dialog;

    ShareRunnable(ShareDialog shareDialog) {
        this.dialog = shareDialog;
    }

    @Override
    public void run() {
        ShareHelper.getInstance().share(dialog.activity, dialog.shareItem);
    }
}
