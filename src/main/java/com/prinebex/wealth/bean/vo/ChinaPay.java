package com.prinebex.wealth.bean.vo;

import android.support.annotation.z;

/**
 * 银联支付结果
 */
public class ChinaPay {

    private String value;

    /**
     * Stores the result string as given; getStr returns it unchanged.
     */
    public ChinaPay(@z String value) {
        this.value = value;
    }

    public String getStr() {
        return value;
    }
}
