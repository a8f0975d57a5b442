/*
 * Receives the payment outcome, with one method for each case that PayManager distinguishes.
 */
package com.vallalor.common.pay;

import com.vallalor.common.bean.vo.PayRetItem;

public interface PayResultListener {
    //    返回码为2008
    void onPayDuplicate(PayRetItem item);

    //    支付成功
    void onPaySuccess(PayRetItem item);

    //    支付失败或取消
    void onPayFailure(PayRetItem item);
}
