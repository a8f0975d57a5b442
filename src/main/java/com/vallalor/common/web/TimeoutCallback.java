/*
 * Handles CloudWebViewClient's delayed timeout message. If the page's progress is still below 60
 * when it fires, loading is stopped and a timeout error is sent to the listener; otherwise the
 * load is left running. Returning true marks every message as handled.
 */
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
        if (msg.what == CloudWebViewClient.MSG_TIMEOUT) {
            // For example, a page at 45 when the timeout fires is stopped and reported, while one
            // at 80 is left alone.
            if (client.webView.getProgress() < 60) {
                client.webView.stopLoading();
                if (client.listener() != null) {
                    client.listener().onReceivedError(msg.obj.toString(),
                            client.getString(R.string.vallalor_err_web_timeout));
                }
                // Removes any further timeout message still queued for this client.
                client.cancelTimeout();
            }
        }
        return true;
    }
}
