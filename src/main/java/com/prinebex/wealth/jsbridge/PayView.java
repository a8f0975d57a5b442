package com.prinebex.wealth.jsbridge;

import com.prinebex.wealth.bean.vo.ChinaPay;

public interface PayView {
    void navigate(String url);

    void refresh();

    /**
     * Starts the ChinaPay payment for the order that the page hands in, wrapped as a ChinaPay.
     */
    void openChinaPay(ChinaPay payOrder);

    void dismiss();

    String getCurrentUrl();

    void clearWebCache();

    void loadUrl(String url);
}
