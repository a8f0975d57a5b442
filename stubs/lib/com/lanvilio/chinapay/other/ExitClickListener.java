// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.ExitClickListener
// (the OK button of "确定要退出吗？": leaves the pay screen unpaid).
package com.lanvilio.chinapay.other;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanvilio.chinapay.PayActivity;
import com.lanvilio.chinapay.util.Utils;

public class ExitClickListener implements DialogInterface.OnClickListener {
    private Activity activity;

    public ExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Utils.finishWithResult(activity, PayActivity.CODE_UNPAID, PayActivity.DESC_UNPAID, null);
    }
}
