package com.prinebex.wealth.jsbridge;

import com.prinebex.wealth.bean.vo.ChinaPay;

public interface PayView {
    void navigate(String url);

    void refresh();

    /**
     * Hands the payment result, wrapped as a ChinaPay, back to the view.
     */
    void onPayResult(ChinaPay chinaPayResult);

    void dismiss();

    String getTitle();

    void clearWebCache();

    void showMessage(String msg);
}
