/*
 * Dialog button handler that dismisses the dialog and starts DowApkService with the response's
 * download URL in the "url" extra. It uses the owner's activity as context, shows a
 * background-download toast, and then posts an EventExit on the default EventBus.
 */
package com.prinebex.wealth.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.vallalor.common.bean.vo.EventExit;
import com.prinebex.wealth.bean.resp.CheckVersionResp;
import com.prinebex.wealth.service.DowApkService;

import org.greenrobot.eventbus.EventBus;

class DownloadAndExitClickListener implements DialogInterface.OnClickListener {

    final VersionChecker owner;
    final CheckVersionResp versionResp;

    DownloadAndExitClickListener(VersionChecker owner, CheckVersionResp versionResp){
        this.owner = owner;
        this.versionResp = versionResp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent it = new Intent(owner.activity, DowApkService.class);
        it.putExtra("url", versionResp.getDownloadUrl());
        owner.activity.startService(it);
        Toast.makeText(owner.activity, "安装包正在后台下载", Toast.LENGTH_SHORT).show();
        // The exit event is posted right after the service starts, so the download continues in
        // the service while subscribers close the app.
        EventBus.getDefault().post(new EventExit());
    }
}
