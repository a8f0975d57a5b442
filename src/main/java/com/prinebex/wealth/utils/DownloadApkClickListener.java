/*
 * Dialog button handler that dismisses the dialog, starts DowApkService from the owner's activity
 * with the response's download URL in the "url" extra, and tells the user by toast that the
 * package downloads in the background.
 */
package com.prinebex.wealth.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.prinebex.wealth.bean.resp.CheckVersionResp;
import com.prinebex.wealth.service.DowApkService;

class DownloadApkClickListener implements DialogInterface.OnClickListener {

    final VersionChecker owner;
    final CheckVersionResp versionResp;

    DownloadApkClickListener(VersionChecker owner, CheckVersionResp versionResp){
        this.owner = owner;
        this.versionResp = versionResp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent it = new Intent(owner.activity, DowApkService.class);
        it.putExtra("url", versionResp.getDownloadUrl());
        owner.activity.startService(it);
        // 给用户一个提示
        Toast.makeText(owner.activity, "安装包正在后台下载", Toast.LENGTH_SHORT).show();
    }
}
