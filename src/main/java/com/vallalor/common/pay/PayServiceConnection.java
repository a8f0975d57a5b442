/*
 * Receives the pay service binding, stores its interface on the SecurePayer and wakes the payment
 * thread that is waiting on the payer's lock.
 */
package com.vallalor.common.pay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.yintong.android.app.IPayService;

/**
 * Service连接监听实例。获得IPayService后，唤醒等待中的支付线程。
 */
class PayServiceConnection implements ServiceConnection {
    final SecurePayer payer;

    PayServiceConnection(SecurePayer payer) {
        this.payer = payer;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            synchronized (payer.lock) {
                payer.payService = IPayService.Stub.asInterface(service);
                // notify wakes one waiter, which is the PayRunnable that the payer started for the
                // current payment.
                payer.lock.notify();
            }
        } catch (Exception e) {
            Log.d(SecurePayer.TAG, e.getLocalizedMessage());
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        // Clears the service without taking the lock; SecurePayer binds again on its next payment
        // when payService is null.
        payer.payService = null;
    }

}
