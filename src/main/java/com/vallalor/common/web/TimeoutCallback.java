package com.vallalor.common.web;

import android.os.Handler;
import android.os.Message;

import com.vallalor.common.R;

class TimeoutCallback implements Handler.Callback {

    final CloudWebViewClient client;

    TimeoutCallback(CloudWebViewClient client) {
        this.client = client;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 123: the timeout message sent by CloudWebViewClient
        if (msg.what == 123) {
            if (client.webView.getProgress() < 60) {
                client.webView.stopLoading();
                if (client.listener() != null) {
                    client.listener().onReceivedError(msg.obj.toString(),
                            client.getString(R.string.vallalor_err_web_timeout));
                }
                client.cancelTimeout();
            }
        }
        return true;
    }
}
