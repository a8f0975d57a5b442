// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.PayRequest
// (one pay request: its type and parameters).
package com.lanvilio.chinapay.other;

import android.content.Context;

public class PayRequest {
    private Context context;
    private String payType;
    private String param;

    public PayRequest(Context context, String payType, String param) {
        this.context = context;
        this.payType = payType;
        this.param = param;
    }
}
