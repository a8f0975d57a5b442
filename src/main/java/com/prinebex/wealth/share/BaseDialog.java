/*
 * Dialog base that remembers the Activity it was built for, so subclasses and helper runnables can
 * reach it and post toasts to its UI thread.
 */
package com.prinebex.wealth.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class BaseDialog extends Dialog {
    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public BaseDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    protected BaseDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.activity = context;
    }

    /**
     * Posts the toast to the activity's UI thread, so this may be called from a background
     * callback.
     */
    public void showToast(String msg) {
        activity.runOnUiThread(new ToastRunnable(this, msg));
    }
}
