/*
 * Settles a page alert when its OK button is pressed: confirms the JsResult so the script resumes,
 * then dismisses the dialog, which was built without auto-dismiss.
 */
package com.prinebex.wealth.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertListener implements DialogInterface.OnClickListener {

    final BaseWebFragment fragment;
    final JsResult result;

    JsAlertListener(BaseWebFragment fragment, JsResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
        dialog.dismiss();
    }
}
