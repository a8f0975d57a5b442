// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.DialogResultListener
// (the OK button of a result dialog: closes the pay screen with that result).
package com.lanvilio.chinapay.other;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanvilio.chinapay.util.Utils;

public class DialogResultListener implements DialogInterface.OnClickListener {
    private Activity activity;
    private String respCode;
    private String message;
    private String respDesc;

    public DialogResultListener(Activity activity, String respCode, String message, String respDesc) {
        this.activity = activity;
        this.respCode = respCode;
        this.message = message;
        this.respDesc = respDesc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Utils.finishWithResult(activity, respCode, respDesc, message);
    }
}
