/*
 * Asks the server whether a newer app version exists and reacts on the UI thread. A success
 * response goes through UpdateRunnable to showUpdateDialog, and the not-authorized code goes
 * through NotAuthRunnable to an exit event. The silent flag only suppresses the already-up-to-date
 * toast.
 */
package com.prinebex.wealth.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.bean.req.BaseReqData;
import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.net.RequestExecutor;
import com.vallalor.common.net.RespListener;
import com.prinebex.wealth.R;
import com.prinebex.wealth.bean.resp.CheckVersionResp;
import com.prinebex.wealth.service.WealthRequestManager;

public class VersionChecker implements RespListener {

    Activity activity;
    private boolean silent;

    public VersionChecker(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void checkVersion() {
        BaseReq req = new BaseReq(WealthRequestManager.CHECK_VERSION, new BaseReqData());
        RequestExecutor.getInstance().newTask(activity, req, this);
    }

    @Override
    public boolean onResult(BaseResp baseResp) {
        // Responses are handed to the UI thread because toasts and dialogs have to be shown there;
        // a failure with any other code is ignored.
        if (baseResp.isOk()) {
            CheckVersionResp versionResp = (CheckVersionResp) baseResp;
            activity.runOnUiThread(new UpdateRunnable(this, versionResp));
        } else {
            if ("CMM00006".equals(baseResp.getMsgCode())) {
                activity.runOnUiThread(new NotAuthRunnable(this));
            }
        }
        return false;
    }

    void showUpdateDialog(CheckVersionResp resp) {
        // Update flag "0" means the app is current. "1" offers an optional download whose ignore
        // button just dismisses. "2" blocks dismissal by back press or outside touch and wires
        // both buttons to the download-and-exit and exit listeners. Any other value shows only a
        // close button.
        if ("0".equals(resp.getUpdateFlag())) {
            if (!silent) {
                Toast.makeText(activity, R.string.wbf_update_msg_updated, Toast.LENGTH_LONG).show();
            }
        } else {
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity)
                    .setTitle(R.string.wbf_update_title)
                    .setMessage(resp.getVersionDetail());
            if ("1".equals(resp.getUpdateFlag())) {
                builder.setPositiveButton(R.string.wbf_update_button_ok, new DownloadApkClickListener(this, resp))
                        .setNegativeButton(R.string.wbf_update_button_ignore, null);
            } else if ("2".equals(resp.getUpdateFlag())) {
                builder.autoDismiss(false)
                        .setCancelable(false)
                        .setPositiveButton(R.string.wbf_update_button_ok, new DownloadAndExitClickListener(this, resp))
                        .setNegativeButton(R.string.wbf_update_button_ignore, new ExitClickListener(this));
            } else {
                builder.autoDismiss(false)
                        .setCancelable(false)
                        .setPositiveButton("关闭", new ExitDialogClickListener(this));
            }
            // Skipped when the activity is finishing, since a dialog cannot be attached to a
            // window that is going away.
            if (!activity.isFinishing()) {
                builder.show();
            }
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
