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
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.lock.LockSetupActivity;
import com.prinebex.wealth.utils.*;
import com.prinebex.wealth.web.TabFragment;
import com.vallalor.common.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoginTest {

    private WbfMainActivity main;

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

    @Test
    public void loginPageRedirectLogsInAndOffersLockSetup() throws Exception {
        main = AppStartTest.launch(null);
        String loginUrl = DeviceInfo.getServerUrl() + "rest/login";
        WebView tabWeb = web(tab());
        shadowOf(tabWeb).getWebViewClient().shouldOverrideUrlLoading(tabWeb, loginUrl);
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        WebView web = (WebView) login.findViewById(R.id.webView);
        assertEquals(loginUrl, shadowOf(web).getLastLoadedUrl());

        // As the web engine: the form is posted, the backend sets the cookie and redirects.
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl + "?user=13800000000&password=123456").openConnection();
        c.setInstanceFollowRedirects(false);
        String cookie = c.getHeaderField("Set-Cookie");
        String location = c.getHeaderField("Location");
        CookieManager.getInstance().setCookie(loginUrl, cookie);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(cookie.split(";")[0], main.getSharedPreferences(DeviceInfo.getPrefsName(main), 0).getString("COOKIE", null));
        assertTrue(Session.hasToken());
        assertEquals(location.replaceAll(".*token=([^&]*).*", "$1"), DataKeeper.getToken(main));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(AppConstants.REQUEST_LOCK_SETUP, setup.requestCode);
    }

    @Test
    public void noLockSetupOfferWhenTheStoredLockIsThisUsers() throws Exception {
        main = AppStartTest.launch(null);
        tab().getJsMethod().islogin("1", "u", "user1", "13800000000");
        DataKeeper.setLock(main, "0124");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        postLogin("user1");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        IntentForResult lastStarted = shadowOf(main).peekNextStartedActivityForResult();
        postLogin("user2");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(offer.isShowing());
        assertSame(lastStarted, shadowOf(main).peekNextStartedActivityForResult());
    }

    private static void postLogin(String userId) {
        EventLogin event = new EventLogin();
        event.setToken(userId);
        event.setUsrmd5(Md5Util.md5Hex(userId.getBytes()));
        EventBus.getDefault().postSticky(event);
    }

    @Test
    public void pageReportsLoginStateAndLogsOut() throws Exception {
        main = AppStartTest.launch(null);
        JSMethod js = tab().getJsMethod();
        js.islogin("1", "%E5%BC%A0%E4%B8%89", "a%2Bb", "13800000000");
        assertEquals("张三", DataKeeper.getUserName(main));
        assertEquals("a+b", DataKeeper.getToken(main));
        assertTrue(Session.hasToken());
        js.islogin("0", null, null, null);
        assertFalse(Session.hasToken());
        assertNull(DataKeeper.getToken(main));
        assertNull(DataKeeper.getUserName(main));

        js.islogin("1", "x", "t", "13800000000");
        main.selectTab(2);
        idle();
        TabFragment tab = tab();
        WebView web = web(tab);
        shadowOf(web).getWebViewClient().onPageStarted(web, tab.getUrl(), null);
        tab.getJsMethod().loadJs();
        for (String script : new String[]{"modifyShouShiTextName()", "setLoginMBL(13800000000)", "setLockMoneyMark(1)"}) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals("javascript:window." + script + ";", shadowOf(web).getLastLoadedUrl());
        }

        CookieManager.getInstance().setCookie(DeviceInfo.getServerUrl(), "WOWEALTH_JSESSIONID=s1");
        tab.getJsMethod().clearSession();
        idle();
        assertFalse(Session.hasToken());
        assertNull(DataKeeper.getToken(main));
        assertNull(CookieManager.getInstance().getCookie(DeviceInfo.getServerUrl()));
        assertEquals(tab.getUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.webViewPager)).getCurrentItem());

        DataKeeper.setLockMoney(main, "0");
        shadowOf(web).getWebViewClient().onPageStarted(web, tab.getUrl() + "?MBL_FLG=0", null);
        tab.getJsMethod().loadJs();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:window.setLockMoneyMark(0);", shadowOf(web).getLastLoadedUrl());
    }
}
