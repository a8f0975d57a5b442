/*
 * Reports a FileDownloader download back into DowApkService's notification through the service's
 * shared fields. The total size is stored first, and each progress call redraws the bar against
 * it. On success the notification is cancelled, the installer is opened and the service stops. On
 * failure the notification becomes a tap-to-retry that starts the service again with the same URL.
 */
package com.prinebex.wealth.service;

import android.app.PendingIntent;
import android.content.Intent;

import com.opensource.download.FileDownloader;

import java.io.File;

class ApkDownloadListener implements FileDownloader.DownloadListener {

    final DowApkService service;


    ApkDownloadListener(DowApkService service) {
        this.service = service;
    }

    @Override
    public void onFileSize(int totalSize) {
        // This becomes the progress maximum; until it arrives, totalSize is still its default of
        // 0.
        service.totalSize = totalSize;
    }

    @Override
    public void onProgress(int progress) {
        service.notificationBuilder.setProgress(service.totalSize, progress, false);
        service.notificationBuilder.setContentText("正在下载");
        service.notificationManager.notify(service.notificationId, service.notificationBuilder.build());
    }

    @Override
    public void onFinished(File file) {
        service.notificationManager.cancel(service.notificationId);
        service.installApk(file);
        service.stopSelf();
    }

    @Override
    public void onFailed() {
        Intent intent = new Intent(service.getBaseContext(), DowApkService.class);
        intent.putExtra("url", service.url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        service.notificationBuilder.setContentText("下载失败，点击重试");
        // Request code 0 with FLAG_UPDATE_CURRENT means a later failure reuses this PendingIntent
        // with updated extras.
        PendingIntent pendingIntent = PendingIntent.getService(service.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        service.notificationBuilder.setContentIntent(pendingIntent);
        service.notificationManager.notify(service.notificationId, service.notificationBuilder.build());
        service.stopSelf();
    }
}
