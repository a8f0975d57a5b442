// Stand-in for the LLPay (yintong) pay SDK's service com.yintong.secure.service.PayService: a
// billing stand-in bound in-process. pay(order) takes no money and answers unpaid (a non-success
// ret_code, result_pay not SUCCESS, the order's number, partner and amount echoed). Only a test may
// change the next answer, through setNextAnswer(String).
package com.yintong.secure.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yintong.android.app.IPayService;
import com.yintong.android.app.IRemoteServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PayService extends Service {

    static final String RET_CODE_UNPAID = "1001";
    static final String RET_MSG_UNPAID = "支付未完成";
    static final String RESULT_UNPAID = "FAILURE";
    private static final String[] ECHOED_FIELDS = {"no_order", "oid_partner", "money_order"};

    private static String nextAnswer;

    /** For tests only: the next pay() returns this JSON text instead of the unpaid answer. */
    public static synchronized void setNextAnswer(String json) {
        nextAnswer = json;
    }

    private static synchronized String takeNextAnswer() {
        String answer = nextAnswer;
        nextAnswer = null;
        return answer;
    }

    private final List<IRemoteServiceCallback> callbacks = new ArrayList<IRemoteServiceCallback>();

    private final IPayService.Stub binder = new IPayService.Stub() {
        @Override
        public String pay(String order) {
            String answer = takeNextAnswer();
            return answer != null ? answer : unpaidAnswer(order);
        }

        @Override
        public void registerCallback(IRemoteServiceCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(IRemoteServiceCallback callback) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static String unpaidAnswer(String order) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret_code", RET_CODE_UNPAID);
            answer.put("ret_msg", RET_MSG_UNPAID);
            answer.put("result_pay", RESULT_UNPAID);
            JSONObject orderJson = new JSONObject(order);
            for (String field : ECHOED_FIELDS) {
                if (orderJson.has(field)) {
                    answer.put(field, orderJson.get(field));
                }
            }
        } catch (JSONException e) {
            // An order that is not JSON gets the unpaid answer without echoed fields.
        }
        return answer.toString();
    }
}
