/*
 * Tests the payment flows that a WebActivity page starts through its JS bridge, and how results
 * return to the page's WebView as javascript: URLs. loaded idles the main looper and reads the
 * last URL the WebView shadow loaded, so each check sees what the activity loaded after the step
 * before it. The Before method empties Utils.payResultXml so that no pay result is left over from
 * an earlier test.
 */
package com.prinebex.wealth.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lanvilio.chinapay.PayActivity;
import com.lanvilio.chinapay.util.Utils;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.WebActivity;
import com.prinebex.wealth.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** ChinaPay as a WebActivity page starts it through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class ChinaPayTest {
    private static final String PAGE = "http://localhost:18480/wc/buy";
    private static final String PAY = "https://wap.yintong.com.cn/pay";

    @Before
    public void noPendingResult() {
        Utils.payResultXml = "";
    }

    private static ActivityController<WebActivity> open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    private static String loaded(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    private static BaseWebFragment page(WebActivity a) {
        return (BaseWebFragment) a.getCurrentFragment();
    }

    @Test
    public void openChinaPayStartsPayAndTheResumedPageGetsItsAnswerOnce() {
        ActivityController<WebActivity> c = open(new Intent().putExtra("url", PAGE));
        // The order XML contains both CR LF and LF breaks, and it must reach the pay activity with
        // all of them removed.
        page(c.get()).getJsMethod().openChinaPay("<order>\r\n<amt>100</amt>\n</order>");
        Intent started = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("<order><amt>100</amt></order>", started.getStringExtra(PayActivity.EXTRA_ORDER));

        // The page is paused while paying and resumed afterwards; the resume is what delivers the
        // answer.
        c.pause();
        PayActivity.answerPaid(true);
        Robolectric.buildActivity(PayActivity.class, started).setup().get().onBackPressed();
        c.resume();
        // The resumed page loads a success callback holding respCode 0000 and the paid
        // description.
        assertEquals("javascript:window.MyCallBack.success('<respCode>0000</respCode><respDesc>"
                + PayActivity.DESC_PAID + "</respDesc>');", loaded(c.get()));
        // After the page is loaded again, another pause and resume must leave it as is, so the
        // answer is delivered only once.
        web(c.get()).loadUrl(PAGE);
        c.pause().resume();
        assertEquals(PAGE, loaded(c.get()));
    }

    @Test
    public void openChinaUrlOpensANoBackPageAndCancelCallsBack0000() {
        WebActivity a = open(new Intent().putExtra("url", PAGE)).get();
        page(a).getJsMethod().openChinaUrl(PAY);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The low 16 bits are compared, since a request started from a fragment carries extra bits
        // above them.
        assertEquals(AppConstants.REQUEST_PAY, request.requestCode & 0xffff);
        // An OK result leaves the page unchanged, while a cancelled one makes the page call
        // success with '0000'.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(PAGE, loaded(a));
        page(a).getJsMethod().openChinaUrl(PAY);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("javascript:window.MyCallBack.success('0000');", loaded(a));

        // The page opened from the app goes back instead of finishing. The pay page, opened with
        // the request's intent, finishes on back even when its WebView can go back.
        shadowOf(web(a)).setCanGoBack(true);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        WebActivity pay = open(request.intent).get();
        shadowOf(web(pay)).setCanGoBack(true);
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aFinishedYintongPageHidesItsHeaderAndStopsGoingBack() {
        WebActivity a = open(new Intent().putExtra("url", PAGE)).get();
        // A finished page that is not the pay URL loads nothing new, so the last URL stays PAGE.
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), PAGE);
        assertEquals(PAGE, loaded(a));
        shadowOf(web(a)).setCanGoBack(true);
        // A finished pay page runs script that hides its first header element. Back then finishes
        // the activity, even though the WebView can go back.
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), PAY);
        assertTrue(loaded(a).contains("getElementsByClassName('header')[0].style.display='none'"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
