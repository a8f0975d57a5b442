/*
 * Tests login, logout and the lock-setup offer as seen from the main screen's tab page and the
 * separate login screen. Each test launches the main screen through AppStartTest.launch. The login
 * helper plays the web engine: it sends the login form to the stub backend over HTTP and feeds the
 * redirect back to the login screen's web client. The tests then check the session, the stored
 * token, cookie and user name, and the dialogs and screens that follow. A recording web-view
 * shadow collects every url loaded, so the loadJs helper can compare the scripts a page receives.
 */
package com.prinebex.wealth.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.prinebex.wealth.AppStartTest;
import com.prinebex.wealth.R;
import com.prinebex.wealth.lock.LockSetupActivity;
import com.prinebex.wealth.utils.*;
import com.prinebex.wealth.web.TabFragment;
import com.vallalor.common.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;

/**
 * The custom shadow replaces Robolectric's shadow for every WebView in these tests, so all loadUrl
 * calls are recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = LoginTest.ShadowLoadRecordingWebView.class)
public class LoginTest {

    /**
     * Set by each test from the launch, and read by the helpers and the after-step.
     */
    private WbfMainActivity main;

    /**
     * The main activity stays registered on the process-wide default EventBus. Unregistering stops
     * it from receiving events posted by the next test.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(main);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabFragment tab() {
        return (TabFragment) main.getCurrentFragment();
    }

    private static WebView web(TabFragment tab) {
        return (WebView) tab.getView().findViewById(R.id.webView);
    }

    /** Logs in through the tab's login link and the backend's login page; returns the redirect's token. */
    private String login(String user, String password) throws Exception {
        // The server url is expected to end with a slash, so that "rest/login" is appended as a
        // path segment.
        String loginUrl = DeviceInfo.getServerUrl() + "rest/login";
        WebView tabWeb = web(tab());
        // Asking the tab's web client about the login url is expected to make the main screen
        // start LoginActivity for a result rather than load the page in the tab.
        shadowOf(tabWeb).getWebViewClient().shouldOverrideUrlLoading(tabWeb, loginUrl);
        // Robolectric only records the start request, so the login screen is built by hand from
        // the recorded intent.
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        WebView web = (WebView) login.findViewById(R.id.webView);
        // The login screen must open the very url the tab handed over.
        assertEquals(loginUrl, shadowOf(web).getLastLoadedUrl());

        // As the web engine: the form is posted, the backend sets the cookie and redirects.
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl + "?user=" + user + "&password=" + password).openConnection();
        // Redirects are not followed, so the 3xx reply's Set-Cookie and Location headers can be
        // read. The user and password go unencoded into the query, which works for the digit-only
        // values used here.
        c.setInstanceFollowRedirects(false);
        // Reading a header sends the request; the backend answers with the session cookie and a
        // redirect that carries the token.
        String cookie = c.getHeaderField("Set-Cookie");
        String location = c.getHeaderField("Location");
        CookieManager.getInstance().setCookie(loginUrl, cookie);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Only the name=value part before the first ';' is expected in the main screen's
        // preferences. For example "S=abc; Path=/" is stored as "S=abc".
        assertEquals(cookie.split(";")[0], main.getSharedPreferences(DeviceInfo.getPrefsName(main), 0).getString("COOKIE", null));
        // Replaces the whole url with the token parameter's value: ".../done?token=xyz&a=1" gives
        // "xyz". Without a token parameter the url comes back unchanged.
        return location.replaceAll(".*token=([^&]*).*", "$1");
    }

    @Test
    public void loginPageRedirectLogsInAndOffersLockSetup() throws Exception {
        main = AppStartTest.launch(null);
        String token = login("13800000000", "123456");
        assertTrue(Session.hasToken());
        assertEquals(token, DataKeeper.getToken(main));
        // The login opens a dialog; its positive button should start lock setup for a result with
        // the setup request code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(AppConstants.REQUEST_SETUP_LOCK, setup.requestCode);
    }

    @Test
    public void lockSetupIsOfferedAgainOnlyToAnotherUserThanTheLocksOwn() throws Exception {
        main = AppStartTest.launch(null);
        String token = login("13800000000", "123456");
        // The page reports the same user as logged in before the lock is stored, so that lock
        // "0124" belongs to this mobile number.
        tab().getJsMethod().islogin("1", "u", token, "13800000000");
        DataKeeper.setLock(main, "0124");
        // The lock was stored after the first offer, so that offer is closed by hand and becomes
        // the reference dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        before.dismiss();
        login("13800000000", "123456");
        // Logging in again as the lock's own user must open no new dialog, so the latest one is
        // still the dismissed offer.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Peeking does not take the entry off the queue, so it can be compared with the queue's
        // head after the refusal.
        IntentForResult lastStarted = shadowOf(main).peekNextStartedActivityForResult();
        login("13900000000", "654321");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(offer.isShowing());
        // The negative button only closes the offer; the unchanged head shows it started no new
        // screen for a result.
        assertSame(lastStarted, shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void pageReportsLoginStateAndLogsOut() throws Exception {
        main = AppStartTest.launch(null);
        JSMethod js = tab().getJsMethod();
        // Name and token arrive percent-encoded and are stored decoded, so "a%2Bb" is kept as
        // "a+b".
        js.islogin("1", "%E5%BC%A0%E4%B8%89", "a%2Bb", "13800000000");
        assertEquals("张三", DataKeeper.getUserName(main));
        assertEquals("a+b", DataKeeper.getToken(main));
        assertTrue(Session.hasToken());
        // A state of "0" clears the session token and the stored token and user name; the other
        // arguments are unused here.
        js.islogin("0", null, null, null);
        assertFalse(Session.hasToken());
        assertNull(DataKeeper.getToken(main));
        assertNull(DataKeeper.getUserName(main));

        js.islogin("1", "x", "t", "13800000000");
        // Moves to the tab at index 2, so the scripts below are checked on a tab other than the
        // one shown at start.
        main.selectTab(2);
        idle();
        TabFragment tab = tab();
        WebView web = web(tab);
        // Starting the tab's own page is the trigger for the scripts that loadJs sends.
        shadowOf(web).getWebViewClient().onPageStarted(web, tab.getUrl(), null);
        // Expected in this order for a logged-in user with a lock-money mark of 1. The mobile
        // number is passed unquoted, as a number.
        assertEquals(Arrays.asList("javascript:window.modifyShouShiTextName();", "javascript:window.setLoginMBL(13800000000);",
                "javascript:window.setLockMoneyMark(1);"), loadJs(tab));

        CookieManager.getInstance().setCookie(DeviceInfo.getServerUrl(), "WOWEALTH_JSESSIONID=s1");
        // Clearing the session must drop the token and the server's cookies, reload the tab and
        // return the pager to the first page.
        tab.getJsMethod().clearSession();
        idle();
        assertFalse(Session.hasToken());
        assertNull(DataKeeper.getToken(main));
        assertNull(CookieManager.getInstance().getCookie(DeviceInfo.getServerUrl()));
        assertEquals(tab.getUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.webViewPager)).getCurrentItem());

        DataKeeper.setLockMoney(main, "0");
        // With MBL_FLG=0 in the page url, only the lock-money mark is expected, and it carries the
        // stored "0".
        shadowOf(web).getWebViewClient().onPageStarted(web, tab.getUrl() + "?MBL_FLG=0", null);
        assertEquals(Collections.singletonList("javascript:window.setLockMoneyMark(0);"), loadJs(tab));
    }

    /** The scripts the tab's web view was asked to load while loadJs's messages ran, in their order. */
    private static List<String> loadJs(TabFragment tab) {
        List<String> loads = ((ShadowLoadRecordingWebView) Shadow.extract(web(tab))).loads;
        // Clearing first leaves only the loads caused by this call.
        loads.clear();
        tab.getJsMethod().loadJs();
        // The scripts are sent through posted messages, so the looper must run before the list is
        // read.
        idle();
        List<String> scripts = new ArrayList<>(loads);
        // Only javascript: loads are kept; the filter acts on a copy, so the shadow's own list is
        // left as it is.
        scripts.removeIf(url -> !url.startsWith("javascript:"));
        return scripts;
    }

    /** The web view's shadow, also keeping every url it is asked to load. */
    @Implements(android.webkit.WebView.class)
    public static class ShadowLoadRecordingWebView extends ShadowWebView {
        /**
         * Each WebView gets its own shadow, so this list holds one view's loads. It is
         * package-visible so that loadJs can read it through Shadow.extract.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loads.add(url);
            // Passing the call on keeps getLastLoadedUrl and the rest of ShadowWebView working.
            super.loadUrl(url);
        }
    }
}
