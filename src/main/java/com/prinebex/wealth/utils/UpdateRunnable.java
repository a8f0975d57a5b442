/*
 * Carries a successful version-check response to the UI thread and passes it to the owner's
 * showUpdateDialog.
 */
package com.prinebex.wealth.utils;

import com.prinebex.wealth.bean.resp.CheckVersionResp;

class UpdateRunnable implements Runnable {
    final VersionChecker owner;
    final CheckVersionResp resp;

    UpdateRunnable(VersionChecker owner, CheckVersionResp resp) {
        this.owner = owner;
        this.resp = resp;
    }

    @Override
    public void run() {
        owner.showUpdateDialog(resp);
    }
}
