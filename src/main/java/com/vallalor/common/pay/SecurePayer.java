package com.vallalor.common.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.yintong.android.app.IPayService;
import com.yintong.android.app.IRemoteServiceCallback;
import com.yintong.secure.service.PayService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one payment at a time: binds the pay service if needed, then hands the order to a worker
 * thread that posts the result to the caller's Handler.
 */
public class SecurePayer {
    /**
     * Monitor shared with PayServiceConnection and PayRunnable; the worker waits on it until the
     * service is bound.
     */
    Integer lock = Integer.valueOf(0);
    IPayService payService = null;
    boolean paying = false;
    Activity activity = null;


    // 与Service通信的ICallback实例
    IRemoteServiceCallback callback = new PayServiceCallback(this);


    // Service连接监听实例。
    ServiceConnection connection = new PayServiceConnection(this);

    static final String TAG = "MobileSecurePayer";

    /**
     * 提交支付信息
     * 通过此方法调用快捷支付，测试模式为off
     *
     * @param strOrderInfo 通过订单等信息生成的signData，包含signType
     * @param callback     回调Handler，接收支付结果消息
     * @param myWhat       交给callback回调的消息，便于区分结果
     * @param activity     发起支付的Activity，用于绑定Service
     * @param bLoadPartner 未使用，始终按false处理
     * @return 已有支付在进行时返回false
     */
    public boolean pay(String strOrderInfo, Handler callback, int myWhat,
                       Activity activity, boolean bLoadPartner) {
        return payWithOptions(strOrderInfo, callback, myWhat, activity,
                false, false);
    }

    /**
     * 提交支付信息（可选测试模式）
     *
     * @param strOrderInfo 通过订单等信息生成的signData，包含signType
     * @param callback     回调Handler，接收支付结果消息
     * @param myWhat       交给callback回调的消息，便于区分结果
     * @param activity     发起支付的Activity，用于绑定Service
     * @param bLoadPartner 为true时在支付信息中加入sign_mode
     * @param bTestMode    为true时在支付信息中加入test_mode
     * @return 已有支付在进行时返回false
     */
    public boolean payWithOptions(String strOrderInfo, Handler callback,
                                  int myWhat, Activity activity, boolean bLoadPartner, boolean bTestMode) {
        // While the paying flag is set, a second call returns false; the worker clears the flag
        // once the payment has ended and the service is unbound.
        if (paying) {
            return false;
        } else {
            paying = true;
        }
        // Test mode is added before sign mode, and each step parses and re-serialises the order
        // JSON. If parsing fails, the order string is sent unchanged.
        try {
            if (bTestMode) {
                JSONObject jsonObject = new JSONObject(strOrderInfo);
                jsonObject.put("test_mode", "1");
                strOrderInfo = jsonObject.toString();
            }
            if (bLoadPartner) {
                JSONObject jsonObject = new JSONObject(strOrderInfo);
                jsonObject.put("sign_mode", "1");
                strOrderInfo = jsonObject.toString();
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        this.activity = activity;
        // Binds only when no service is held; the connection callback sets payService and wakes
        // the worker.
        if (payService == null)
            this.activity.getApplicationContext().bindService(
                    new Intent(activity, PayService.class), connection,
                    Context.BIND_AUTO_CREATE);

        PayRunnable runnable = new PayRunnable(this, strOrderInfo, myWhat,
                callback);
        // The service call blocks, so it runs off the calling thread.
        new Thread(runnable).start();

        return true;
    }


}
