/*
 * Mirrors a DownloadManager download's progress into a MaterialDialog that the constructor opens.
 * Each onChange queries the download by its ID and passes bytes downloaded and total size to
 * updateProgress, which sets the dialog's maximum and value and dismisses it once the two are
 * equal. With the background button the dialog can be closed by the user. Without it, the dialog
 * can be neither cancelled nor auto-dismissed, so only reaching the maximum closes it.
 */
package com.prinebex.wealth.service;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;

public class DownloadProgressObserver extends ContentObserver {

    private DownloadManager downloadManager;
    private long downloadId;
    private Activity activity;
    private MaterialDialog dialog;

    public DownloadProgressObserver(Activity activity, long downloadId, boolean isShowInBackgroundButton) {
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and onChange is delivered on that thread.
        super(new Handler());
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadId = downloadId;
        showDialog(isShowInBackgroundButton);
    }

    private void showDialog(boolean isShowInBackgroundButton) {
        if (isShowInBackgroundButton)
            dialog =new MaterialDialog.Builder(activity)
                    .content("下载中...")
                    .progress(false, 100, true)
                    .positiveText("进入后台下载")
                    .callback(new DownloadDialogCallback(this))
                    .show();
        else
            dialog =
                    new MaterialDialog.Builder(activity)
                            .content("下载中...")
                            .autoDismiss(false)
                            .cancelable(false)
                            .progress(false, 100, true)
                            .show();
    }

    public void updateProgress(int progress, int max) {
        // Once the dialog has been dismissed, isShowing is false and any later updates are
        // ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.setMaxProgress(max);
            dialog.setProgress(progress);
            // For example, 3000 of 3000 bytes dismisses the dialog, while 2999 of 3000 only moves
            // the bar.
            if (progress == max)
                dialog.dismiss();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // Filtering by ID yields at most one row. Sizes are read with getInt, so they are exact
        // only below 2^31 bytes.
        while (cursor.moveToNext()) {
            int bytes_downloaded = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytes_total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            updateProgress(bytes_downloaded, bytes_total); //更新进度条
        }
        cursor.close();
    }
}
