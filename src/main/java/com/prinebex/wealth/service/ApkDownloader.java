/*
 * Downloads an APK through the system DownloadManager into the public Downloads directory and
 * opens the installer when the download completes. All the work starts in the constructor: init
 * takes the file name from the URL's last path segment, and enqueueDownload deletes any file with
 * the same name, enqueues the request and registers a completion receiver. The receiver ignores
 * broadcasts for other download IDs. On success it launches the installer, unregisters itself and
 * posts EventExit; on failure it only unregisters.
 */
package com.prinebex.wealth.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.vallalor.common.bean.vo.EventExit;
import com.vallalor.common.util.AppLogger;
import com.prinebex.wealth.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class ApkDownloader {

    private long downloadId;
    private String fileName;
    private String title;
    private DownloadManager downloadManager;
    private Context context;
    private String description;
    private String url;
    private DownloadCompleteReceiver receiver;

    public ApkDownloader(Context context, String description, String url) {
        init(context, context.getString(R.string.app_name), description, url);
    }

    public ApkDownloader(Context context, String title, String description, String url) {
        init(context, title, description, url);
    }

    private void init(Context context, String title, String description, String url) {
        this.context = context;
        this.description = description;
        this.title = title;
        this.url = url;
        // The file name is everything after the last '/': "dl/files/v2.apk" gives "v2.apk". A URL
        // with no '/' keeps the whole string, because lastIndexOf returns -1 and the substring
        // starts at 0.
        this.fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        enqueueDownload();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enqueueDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setDescription(description);
        // Downloads over roaming are refused, and the system shows its own notification while the
        // download runs.
        request.setAllowedOverRoaming(false);
        // A file left by an earlier update would make the download go under another name.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The ID from enqueue is what the receiver matches and what isSuccessful queries;
        // getDownloadId exposes it to callers.
        downloadId = downloadManager.enqueue(request);
        // The receiver is registered only after enqueue has set downloadId, so a completion
        // broadcast can always be matched against the right ID.
        registerReceiver();
    }

    private void openInstaller() {
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
        // The receiver is needed for one completion only, so it is removed once the installer has
        // been started; EventExit is then posted on the default EventBus.
        unregisterReceiver();
        EventBus.getDefault().post(new EventExit());
    }

    private boolean isSuccessful() {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // An empty cursor, as for a download that was removed, counts as not successful; the
        // cursor is closed whether or not the download succeeded.
        boolean successful = cursor.moveToFirst() && cursor.getInt(
                cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        cursor.close();
        return successful;
    }

    private void registerReceiver() {
        AppLogger.log(this, "DownloadCompleteReceiver registerReceiver");
        receiver = new DownloadCompleteReceiver();
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * This must run once per registration: Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is no longer registered, for example one the
     * completion handler has already removed.
     */
    public void unregisterReceiver() {
        AppLogger.log(this, "DownloadCompleteReceiver unregisterReceiver");
        context.unregisterReceiver(receiver);
    }

    public long getDownloadId() {
        return downloadId;
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The default of -1 covers a broadcast that lacks the ID extra.
                long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Every download in the system fires this broadcast, so a non-matching ID returns
                // early and leaves the receiver registered.
                if (extraDownloadId != downloadId) return;
                if (isSuccessful()) {
                    openInstaller();
                } else {
                    unregisterReceiver();
                }
            }
        }
    }
}
