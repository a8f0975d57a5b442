/*
 * Worker thread body for one payment. It waits for the bound pay service, makes the blocking pay
 * call, releases the binding and posts the result string to the given Handler.
 */
package com.vallalor.common.pay;

import android.os.Handler;
import android.os.Message;

/**
 * 支付信息提交，活动线程，状态返回
 */
class PayRunnable implements Runnable {
    final SecurePayer payer;
    final int myWhat;
    final String strOrderInfo;
    final Handler callback;

    PayRunnable(SecurePayer payer, String orderInfo, int what,
                Handler callback) {
        this.payer = payer;
        strOrderInfo = orderInfo;
        myWhat = what;
        this.callback = callback;
    }

    public void run() {
        try {
            // Waits while the service has not yet connected; PayServiceConnection sets payService
            // under the same lock and then calls notify.
            synchronized (payer.lock) {
                if (payer.payService == null) {
                    payer.lock.wait();
                }
            }
            payer.payService.registerCallback(payer.callback);
            String strRet = payer.payService.pay(strOrderInfo);
            // The callback is unregistered only after pay() returns, so it stays attached for the
            // whole payment.
            payer.payService.unregisterCallback(payer.callback);
            payer.activity.getApplicationContext().unbindService(payer.connection);
            // Cleared once the service is unbound, so the next pay() binds it again.
            payer.payService = null;
            payer.paying = false;
            Message msg = new Message();
            msg.what = myWhat;
            msg.obj = strRet;
            callback.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed call releases the binding and the paying flag too.
            payer.activity.getApplicationContext().unbindService(payer.connection);
            payer.payService = null;
            payer.paying = false;
            Message msg = new Message();
            msg.what = myWhat;
            // On failure the message carries the exception text instead of the service's reply.
            msg.obj = e.toString();
            callback.sendMessage(msg);
        }
    }
}
