// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.DialogDismissListener
// (the OK button of a message dialog: closes the dialog).
package com.lanvilio.chinapay.other;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    private Activity activity;

    public DialogDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
