/*
 * Runs payments through PayManager and SecurePayer under Robolectric, with the app's bind to
 * PayService answered by a binder registered on the shadow application. Every listener callback
 * and every handler message becomes a string in results, and add() checks that it arrived on the
 * main looper. next() pumps the main looper until a string is present and takes the oldest. setUp
 * binds the binder of a created PayService, and tests that need to control the answer rebind to a
 * local IPayService.Stub that records each order and returns or throws.
 */
package com.vallalor.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.vallalor.common.bean.vo.PayRetItem;
import com.yintong.android.app.IPayService;
import com.yintong.android.app.IRemoteServiceCallback;
import com.yintong.secure.service.PayService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** LLPay through PayManager / SecurePayer, the pay service bound as the system binds it. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    /**
     * Filled only by add() and drained first-in, first-out by next(), so each test reads results
     * in the order they were delivered.
     */
    private final List<String> results = new ArrayList<String>();
    private Activity activity;

    /**
     * Each string pairs the outcome with ret_code, e.g. "duplicate 2008", so one comparison checks
     * both.
     */
    private final PayResultListener listener = new PayResultListener() {
        public void onPayDuplicate(PayRetItem item) { add("duplicate " + item.getRet_code()); }
        public void onPaySuccess(PayRetItem item) { add("success " + item.getRet_code()); }
        public void onPayFailure(PayRetItem item) { add("failure " + item.getRet_code()); }
    };

    private void add(String result) {
        // Fails the test if a result is delivered on a binder or worker thread instead of the main
        // thread.
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        results.add(result);
    }

    private void bind(IBinder binder) {
        // The shadow returns this binder for any later bind to PayService; calling it again
        // replaces the earlier binder, which is how a test swaps services between two pays.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, PayService.class), binder);
    }

    private String next() throws InterruptedException {
        // Up to 250 rounds of 20 ms (about 5 s): idle() runs tasks posted to the main looper, and
        // the sleep gives other threads time. If nothing arrives, remove(0) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.remove(0);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bind(Robolectric.buildService(PayService.class).create().get().onBind(null));
    }

    @Test
    public void payAnswersUnpaidOnTheCallersThread() throws Exception {
        new PayManager(activity, listener).pay("{\"no_order\":\"A1\"}");
        // No answer was set here, so only the failure prefix is checked, whatever the ret_code.
        assertTrue(next().startsWith("failure "));
    }

    @Test
    public void only0000WithSuccessIsPaidAnd2008IsDuplicate() throws Exception {
        // Each row is ret_code, result_pay and the expected outcome. "0000" counts as paid with
        // SUCCESS in either case, but not with PROCESSING. "2008" is a duplicate even with
        // FAILURE, and "1004" fails even with SUCCESS.
        String[][] cases = {{"0000", "SUCCESS", "success"}, {"0000", "success", "success"},
                {"0000", "PROCESSING", "failure"}, {"2008", "FAILURE", "duplicate"}, {"1004", "SUCCESS", "failure"}};
        PayManager manager = new PayManager(activity, listener);
        for (String[] c : cases) {
            // Sets the reply for the next pay, e.g. {"ret_code":"0000","result_pay":"SUCCESS"}.
            PayService.setNextAnswer("{\"ret_code\":\"" + c[0] + "\",\"result_pay\":\"" + c[1] + "\"}");
            manager.pay("{}");
            assertEquals(c[2] + " " + c[0], next());
        }
    }

    /** A pay service that records the orders it gets and gives the answer, or fails when that is null. */
    private static IPayService.Stub service(final List<String> sent, final String answer) {
        return new IPayService.Stub() {
            public String pay(String order) throws RemoteException {
                // The order is recorded before the answer or the throw, so even a failed call
                // leaves it in sent.
                sent.add(order);
                if (answer == null) {
                    throw new RemoteException("service died");
                }
                return answer;
            }
            // Callbacks are ignored, so the test receives answers only through pay's return value.
            public void registerCallback(IRemoteServiceCallback callback) { }
            public void unregisterCallback(IRemoteServiceCallback callback) { }
        };
    }

    @Test
    public void aSecondPayWhileOneRunsIsRefusedAndOptionsGoInTheOrder() throws Exception {
        final List<String> sent = new ArrayList<String>();
        bind(service(sent, "done"));
        Handler handler = new Handler(Looper.getMainLooper(), msg -> { add((String) msg.obj); return true; });
        SecurePayer payer = new SecurePayer();
        assertTrue(payer.payWithOptions("{\"no\":\"A1\"}", handler, 1, activity, true, true));
        // This runs before next() has pumped the looper, so A1 is still running and A2 must be
        // refused. A2 therefore never reaches the service.
        assertFalse(payer.payWithOptions("{\"no\":\"A2\"}", handler, 1, activity, false, false));
        assertEquals("done", next());
        JSONObject order = new JSONObject(sent.get(0));
        // With both flags true, the sent order keeps "no" and gains test_mode 1 and sign_mode 1.
        assertEquals("A1 1 1", order.get("no") + " " + order.get("test_mode") + " " + order.get("sign_mode"));

        // Once A1's answer has been delivered, a new pay is accepted. With both flags false, the
        // order is sent exactly as given.
        assertTrue(payer.payWithOptions("{\"no\":\"A3\"}", handler, 1, activity, false, false));
        // Waits for A3's answer so that its service call is certain to be in sent.
        next();
        assertEquals(2, sent.size());
        assertEquals("{\"no\":\"A3\"}", sent.get(1));
    }

    @Test
    public void aFailedPayCallEndsThePaymentSoTheNextOneRuns() throws Exception {
        List<String> sent = new ArrayList<String>();
        // A null answer makes pay throw RemoteException("service died").
        bind(service(sent, null));
        Handler handler = new Handler(Looper.getMainLooper(), msg -> { add((String) msg.obj); return true; });
        SecurePayer payer = new SecurePayer();
        assertTrue(payer.payWithOptions("{}", handler, 1, activity, false, false));
        // The failure must arrive as a handler message carrying the exception's text.
        assertTrue(next().contains("service died"));
        // Swaps in a working service, so the accepted second pay shows that the failure ended the
        // first one.
        bind(service(sent, "done"));
        assertTrue(payer.payWithOptions("{}", handler, 1, activity, false, false));
        assertEquals("done", next());
    }
}
