package com.prinebex.wealth.bean.vo;

import android.support.annotation.NonNull;

/**
 * 银联支付订单
 */
public class ChinaPay {

    private String order;

    /**
     * Stores the order string as given; getOrder returns it unchanged.
     */
    public ChinaPay(@NonNull String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}
