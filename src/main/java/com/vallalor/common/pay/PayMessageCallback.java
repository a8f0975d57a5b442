package com.vallalor.common.pay;

import android.os.Handler;
import android.os.Message;

class PayMessageCallback implements Handler.Callback {

    final PayManager manager;

    PayMessageCallback(PayManager manager) {
        this.manager = manager;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Any other what returns false and falls through to the Handler's own handling.
            case PayManager.MSG_PAY_RESULT:
                manager.handlePayResult(msg);
                return true;
        }
        return false;
    }
}
