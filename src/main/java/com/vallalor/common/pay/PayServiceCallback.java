/*
 * Binder callback stub tied at construction to one SecurePayer.
 */
package com.vallalor.common.pay;

import com.yintong.android.app.IRemoteServiceCallback;

/**
 * 与Service通信的回调实例，支付期间由PayRunnable向支付Service注册，支付返回后注销。
 */
class PayServiceCallback extends IRemoteServiceCallback.Stub {
    /**
     * Fixed at construction; the payer that this callback belongs to.
     */
    final SecurePayer payer;

    PayServiceCallback(SecurePayer payer) {
        this.payer = payer;
    }
}
