/*
 * Started service that downloads an APK from the "url" extra of its start intent into a randomly
 * named file in the public Downloads directory, showing progress in a notification. onStartCommand
 * posts the notification in an indeterminate connecting state and starts a FileDownloader. That
 * downloader's ApkDownloadListener updates the fields shared here: totalSize, the builder, the
 * manager and notificationId. On success the listener calls installApk, which opens the installer
 * and posts EventExit.
 */
package com.prinebex.wealth.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.vallalor.common.bean.vo.EventExit;
import com.prinebex.wealth.R;
import com.opensource.download.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.UUID;

public class DowApkService extends Service {

    String url;

    /**
     * Field initializers run once per service instance, so each instance writes to a new
     * UUID-named file and never overwrites an earlier download.
     */
    private String apkFileName = UUID.randomUUID().toString() + ".apk";

    private File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkFileName);

    int totalSize;

    /**
     * Math.random() times 1024, cast to int, gives an ID from 0 to 1023. The connecting, progress,
     * failure and cancel calls all use this one ID, so they act on the same notification.
     */
    int notificationId = (int) (Math.random() * 1024);

    NotificationManager notificationManager;

    NotificationCompat.Builder notificationBuilder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = intent.getStringExtra("url");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
        notificationBuilder.setContentTitle("版本更新");
        // A maximum of 0 with indeterminate set shows an animated bar until the first onProgress
        // sets real bounds.
        notificationBuilder.setProgress(0, 0, true);
        notificationBuilder.setContentText("正在连接服务器");
        notificationManager.notify(notificationId, notificationBuilder.build());

        new FileDownloader(url, 8, apkFile.getPath(), new ApkDownloadListener(this)).start();
        // A restart after the process was killed gets this intent again, so url is never null.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 安装APK
     *
     * @param apkFile 下载完成的APK文件
     */
    final void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        EventBus.getDefault().post(new EventExit());

    }
}
