/*
 * Starts a payment through a SecurePayer and routes its result to the listener; the result arrives
 * as a JSON message on this manager's Handler. The JSON is parsed into a PayRetItem and dispatched
 * by its return code and pay result.
 */
package com.vallalor.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.vallalor.common.bean.vo.PayRetItem;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.util.DeviceInfo;

/**
 * 支付接口封装。
 * 通过SecurePayer发起支付，并将解析后的支付结果分发给PayResultListener。
 */
public class PayManager {

    static final public String SUCCESS_CODE = "0000";
    static final public String DUPLICATE_CODE = "2008";
    static final public String RESULT_SUCCESS = "SUCCESS";

    static final int MSG_PAY_RESULT = 1;

    private Activity activity;
    private PayResultListener listener;
    private Handler handler;

    /**
     * 构造函数
     *
     * @param listener 支付结果返回后的回调函数
     */
    public PayManager(@NonNull Activity activity,
                      @NonNull PayResultListener listener) {

        this.activity = activity;
        this.listener = listener;
        initHandler();
    }

    private void initHandler() {
        // Handler(Callback) binds to the Looper of the constructing thread, so the manager must be
        // built on a thread that has one, and results are handled on that thread.
        handler = new Handler(new PayMessageCallback(this));
    }

    void handlePayResult(Message msg) {
        PayRetItem item = JSON.parseObject(
                (String) msg.obj, PayRetItem.class);
        logResult(item);
        // Code "0000" with result "SUCCESS" means success, and "0000" with any other result means
        // failure. "2008" means duplicate, and every other code is a failure. Matching ignores
        // case.
        if (SUCCESS_CODE.equalsIgnoreCase(item.getRet_code())) {
//            交易状态码为成功
            if (RESULT_SUCCESS.equalsIgnoreCase(item.getResult_pay())) {
//                    支付成功
                listener.onPaySuccess(item);
            } else {
//                    支付取消或失败
                listener.onPayFailure(item);
            }
        } else if (DUPLICATE_CODE.equalsIgnoreCase(item.getRet_code())) {
//                返回码为2008
            listener.onPayDuplicate(item);
        } else {
//                其他异常
            listener.onPayFailure(item);
        }

    }

    private void logResult(PayRetItem item) {
        if (DeviceInfo.isDebug()) {
            AppLogger.log(this, item.getRet_msg()
                    + "，交易状态码:" + item.getRet_code());
        }
    }

    /**
     * 调用支付接口
     *
     * @param orderInfo 支付数据
     */
    public void pay(String orderInfo) {
        SecurePayer securePayer = new SecurePayer();
        // Returns at once; the result arrives later as a MSG_PAY_RESULT message, and the last
        // argument leaves partner signing off.
        securePayer.pay(orderInfo, handler, MSG_PAY_RESULT, activity, false);
    }


}
