package com.prinebex.wealth.bean.vo;

import android.support.annotation.NonNull;

/**
 * 银联支付结果
 */
public class ChinaPay {

    private String value;

    /**
     * Stores the result string as given; getStr returns it unchanged.
     */
    public ChinaPay(@NonNull String value) {
        this.value = value;
    }

    public String getStr() {
        return value;
    }
}
