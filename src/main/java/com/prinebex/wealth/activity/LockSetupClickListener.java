/*
 * Dialog button handler that opens the gesture-lock setup screen for a result under the lock-setup
 * request code, so the outcome is delivered back to the main activity, then closes the dialog.
 */
package com.prinebex.wealth.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.prinebex.wealth.lock.LockSetupActivity;
import com.prinebex.wealth.utils.AppConstants;

class LockSetupClickListener implements DialogInterface.OnClickListener {

    final WbfMainActivity mainActivity;

    LockSetupClickListener(WbfMainActivity owner) {
        mainActivity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 跳转到手势密码设置页面
        Intent intent = new Intent(mainActivity.getBaseContext(), LockSetupActivity.class);
        mainActivity.startActivityForResult(intent, AppConstants.REQUEST_SETUP_LOCK);
        dialog.dismiss();
    }
}
