/*
 * Exercises the app's web screens under Robolectric, with the test standing in for both the web
 * engine and the page. It calls the WebViewClient and WebChromeClient callbacks that the fragment
 * installed, and it calls JSMethod bridge methods directly. Small helpers open a WebActivity on a
 * URL, reach its current BaseWebFragment and WebView, and idle the main looper after each step so
 * that posted work runs before anything is asserted. Results are read from shadows: the last
 * loaded URL, the next started activity, the latest dialog or toast, and view visibility. Several
 * tests also launch WbfMainActivity and check which tab its ViewPager shows after a page link or a
 * bridge call.
 */
package com.prinebex.wealth.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.prinebex.wealth.*;
import com.prinebex.wealth.activity.*;
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.utils.JSMethod;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Web pages and the `wealth` bridge: the test plays the web engine and the page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Every page URL in these tests is built on S. LOGIN is the address the fragments are expected
     * to intercept as a login request.
     */
    static final String S = "http://localhost:18480/wealth/", LOGIN = "http://localhost:18480/rest/login";

    /**
     * Runs main-looper tasks that fall due within ms of fake time. idle(0) runs only work that is
     * already due, which covers plain handler posts, while idle(30000) also lets delayed timeouts
     * fire.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static WebActivity open(Intent intent) {
        // setup() drives the activity through create, start, resume and visible. idle(0) then
        // flushes what those steps posted, so the fragment and its WebView exist when this
        // returns.
        WebActivity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        idle(0);
        return a;
    }

    static WbfMainActivity launch() throws Exception {
        WbfMainActivity m = AppStartTest.launch(new Intent());
        // Clearing the started-activity queue drops whatever start-up opened, so later
        // getNextStartedActivity calls see only activities started by a link or a bridge call.
        shadowOf(m).clearNextStartedActivities();
        return m;
    }

    static WebActivity open(String url) {
        // The URL goes in the "url" extra, the same key the tests read back from intents that
        // links start.
        return open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url));
    }

    static BaseWebFragment page(BaseActivity a) {
        return (BaseWebFragment) a.getCurrentFragment();
    }

    static WebView web(BaseWebFragment f) {
        return f.getView().findViewById(R.id.webView);
    }

    static WebViewClient client(BaseWebFragment f) {
        return shadowOf(web(f)).getWebViewClient();
    }

    static boolean follow(BaseWebFragment f, String url) {
        // Asks the fragment's client, as the engine would on a link click, whether the app takes
        // over the URL. True means the app handled it and the WebView does not load it.
        boolean consumed = client(f).shouldOverrideUrlLoading(web(f), url);
        idle(0);
        return consumed;
    }

    static String loaded(BaseWebFragment f) {
        // The shadow records the last loadUrl argument, so this shows what the app asked to load,
        // including javascript: URLs, not what rendered.
        return shadowOf(web(f)).getLastLoadedUrl();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int tab(Activity m) {
        return ((ViewPager) m.findViewById(R.id.webViewPager)).getCurrentItem();
    }

    @Test
    public void webPageLoadsItsUrlTitleFollowsBackGoesBackThenCloses() {
        WebActivity a = open(S + "news");
        WebView w = web(page(a));
        assertEquals(S + "news", loaded(page(a)));
        // The title arrives through onReceivedTitle and is copied into the header's title view.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "新闻");
        assertEquals("新闻", text(a, R.id.tvTitle));
        // Two history entries make canGoBack true, so the header back button must call goBack once
        // instead of finishing, and it must reveal the close button.
        shadowOf(w).pushEntryToHistory(S + "a");
        shadowOf(w).pushEntryToHistory(S + "b");
        a.findViewById(R.id.btuBack).performClick();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertTrue(shown(a, R.id.butClose) && !a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // A fresh activity checks that the close button finishes it directly.
        a = open(S + "news");
        a.findViewById(R.id.butClose).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksGoToTabsLoginPagesOrTheSystem() throws Exception {
        WbfMainActivity m = launch();
        // On the main screen an ordinary page link is consumed and opened in a new WebActivity,
        // with the URL in its "url" extra.
        assertTrue(follow(page(m), S + "news"));
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(S + "news", next.getStringExtra("url"));
        // Non-http schemes are handed to the system as ACTION_VIEW with the link as data. Joining
        // action and data string lets one assert check both.
        for (String url : new String[]{"tel:10086", "alipays://platformapi/startapp"}) {
            assertTrue(follow(page(m), url));
            next = shadowOf(m).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + url, next.getAction() + next.getDataString());
        }
        // A product link switches the main pager to tab 1 instead of opening a screen.
        follow(page(m), S + "product?id=1");
        assertEquals(1, tab(m));
        // LOGIN starts LoginActivity for a result. A RESULT_CANCELED reply is expected to bring
        // the pager back to tab 0.
        follow(page(m), LOGIN);
        next = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(m).receiveResult(next, Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals(0, tab(m));

        WebActivity a = open(S + "news");
        // From a WebActivity, a product link is consumed, finishes that activity and switches the
        // pager of the main screen launched above, which is still alive.
        assertTrue(follow(page(a), S + "product"));
        assertTrue(a.isFinishing());
        assertEquals(1, tab(m));

        a = open(S + "news");
        // The decoded url parameter of the login link is passed on as EXTRA_FROM. On RESULT_OK the
        // page loads that address, here S + "buy".
        assertTrue(follow(page(a), LOGIN + "?url=" + Uri.encode(S + "buy")));
        next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(S + "buy", next.getStringExtra(LoginActivity.EXTRA_FROM));
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, next);
        idle(0);
        assertEquals(S + "buy", loaded(page(a)));
        // Inside WebActivity other page links are not consumed, so the WebView loads them itself.
        assertFalse(follow(page(a), S + "news/2"));
        String link = "wobaifu://web?type=link&url=" + Uri.encode(S + "help");
        for (String url : new String[]{"tel:10086", "alipays://platformapi/startapp", link}) {
            assertTrue(follow(page(a), url));
            next = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + url, next.getAction() + next.getDataString());
        }
        assertEquals(S + "buy", loaded(page(a)));
        // A WebActivity built from that outgoing intent reads the url parameter from the link in
        // its data and loads S + "help".
        assertEquals(S + "help", loaded(page(open(next))));
        // An intent: URI is parsed into its own intent: scheme upwrp with the rest as data, the
        // package it names, and CATEGORY_BROWSABLE. The assert joins action, data and package.
        assertTrue(follow(page(a), "intent://pay?o=1#Intent;scheme=upwrp;package=com.unionpay;end"));
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "upwrp://pay?o=1com.unionpay", next.getAction() + next.getDataString() + next.getPackage());
        assertTrue(next.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void eachWobaifuLinkResolvesToItsOwnScreen() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String[][] links = {{"wobaifu://main?table=2", WbfMainActivity.class.getName()},
                {"wobaifu://web?type=link&url=" + Uri.encode(S + "help"), WebActivity.class.getName()}};
        for (String[] link : links) {
            // Resolving each link against the manifest must find exactly one activity, so each
            // link has a single target.
            List<ResolveInfo> found = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])), 0);
            assertEquals(1, found.size());
            assertEquals(link[1], found.get(0).activityInfo.name);
        }
    }

    @Test
    public void jsDialogsAnswerThePage() {
        WebActivity a = open(S + "form");
        WebView w = web(page(a));
        WebChromeClient c = shadowOf(w).getWebChromeClient();
        // The receiver ignores completion. Outcomes are read back through getResult, the shadow's
        // wasCancelled and getStringResult.
        JsResult.ResultReceiver r = res -> { };
        JsResult ok = new JsResult(r), no = new JsResult(r), yes = new JsResult(r);
        JsPromptResult input = new JsPromptResult(r);
        // Each handler returns true to claim the dialog and then shows an AlertDialog, which click
        // answers through one of its buttons.
        assertTrue(c.onJsAlert(w, S, "余额不足", ok));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(c.onJsConfirm(w, S, "确认?", no));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(c.onJsConfirm(w, S, "确认?", yes));
        click(AlertDialog.BUTTON_POSITIVE);
        // The prompt dialog's view holds an EditText as its first child. Text typed there must
        // come back as the prompt result when OK is pressed.
        assertTrue(c.onJsPrompt(w, S, "姓名", "", input));
        ((EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).setText("张三");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ok.getResult() && shadowOf(no).wasCancelled() && yes.getResult());
        assertEquals("张三", input.getStringResult());
    }

    private static void click(int button) {
        // Presses one button on the latest dialog and checks that the dialog closed, so each
        // JavaScript dialog is answered once and dismissed.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        idle(0);
        assertFalse(d.isShowing());
    }

    @Test
    public void loadErrorsShowTheErrorViewRetryReloadsAndSlowPagesTimeOut() {
        WebActivity a = open(S + "a");
        WebView w = web(page(a));
        WebViewClient c = client(page(a));
        // Mimics the engine on a failed load: started, a host-lookup error, then finished. The
        // error view must still show after onPageFinished, with the 404 text.
        c.onPageStarted(w, S + "b", null);
        c.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", S + "b");
        c.onPageFinished(w, S + "b");
        idle(0);
        assertTrue(shown(a, R.id.layoutError));
        assertEquals(a.getString(R.string.vallalor_err_web_404), text(a, R.id.tvError));
        // Refresh reloads the failed URL S + "b", not the first S + "a", and hides the error view.
        a.findViewById(R.id.butRefresh).performClick();
        idle(0);
        assertEquals(S + "b", loaded(page(a)));
        assertFalse(shown(a, R.id.layoutError));

        a = open(S + "a");
        // A load that starts and never finishes shows the timeout text once idle(30000) has
        // advanced the clock past the delayed check.
        client(page(a)).onPageStarted(web(page(a)), S + "slow", null);
        idle(30000);
        assertTrue(shown(a, R.id.layoutError));
        assertEquals(a.getString(R.string.vallalor_err_web_timeout), text(a, R.id.tvError));
    }

    /**
     * EventBus subscriber that keeps the last EventLogin it receives. The test registers it only
     * around the one link that should post the event.
     */
    public static class Login {
        EventLogin event;

        @Subscribe
        public void on(EventLogin e) {
            event = e;
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // A single event with down time and event time 0. The coordinates are relative to the
        // view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void swipe(View v, float x, float dy) {
        // A vertical drag of dy starting 10 px below the top at column x: down, one move, up.
        touch(v, MotionEvent.ACTION_DOWN, x, 10);
        touch(v, MotionEvent.ACTION_MOVE, x, 10 + dy);
        touch(v, MotionEvent.ACTION_UP, x, 10 + dy);
    }

    @Test
    public void superWebPageSwipeItemsAndStateAndLoginUrl() {
        WebActivity a = open(S + "a");
        SuperWebFragment f = new SuperWebFragment();
        // SuperWebFragment replaces the activity's fragment in the same container, and idle(100)
        // lets its setup finish.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, f).commitNow();
        idle(100);
        View s = f.getView().findViewById(R.id.chrome_like_swipe_layout), head = a.findViewById(R.id.layoutHead);
        // full is 100 dp in pixels. A drag of full/4 must fade the header to alpha 0.75, which is
        // one minus the drag's share of 100 dp.
        float full = 100 * a.getResources().getDisplayMetrics().density;
        touch(s, MotionEvent.ACTION_DOWN, 1, 10);
        touch(s, MotionEvent.ACTION_MOVE, 1, 10 + full / 4);
        assertEquals(0.75f, head.getAlpha(), 0.01f);
        // Dragging the full 100 dp and releasing at the right edge must trigger the right-hand
        // action, which shows the "分享" toast.
        touch(s, MotionEvent.ACTION_MOVE, 1, 10 + full);
        touch(s, MotionEvent.ACTION_UP, s.getWidth() - 1, 10 + full);
        assertEquals("分享", ShadowToast.getTextOfLatestToast());

        // After the page reports S + "super/2" finished, a full drag from the middle must reload
        // that URL. idle(300) lets the delayed reload run.
        client(f).onPageFinished(web(f), S + "super/2");
        swipe(s, s.getWidth() / 2, full);
        idle(300);
        assertEquals(S + "super/2", loaded(f));

        Login login = new Login();
        EventBus.getDefault().register(login);
        // A link with token and usrmd5 query parameters must post an EventLogin that carries both
        // values.
        follow(f, S + "done?token=t1&usrmd5=m1");
        EventBus.getDefault().unregister(login);
        assertEquals("t1m1", login.event.getToken() + login.event.getUsrmd5());

        // A full drag at the left edge finishes the activity.
        swipe(s, 1, full);
        idle(0);
        assertTrue(a.isFinishing());
    }

    private static JSMethod js(WebActivity a) {
        // The fragment's JSMethod is the bridge object. The tests call it directly, as the page
        // would, on the main thread unless noted.
        return page(a).getJsMethod();
    }

    /**
     * Calls loadUrl with a type code and reports either the URL now loaded in place or "new " plus
     * the url of a WebActivity it started, so each assert shows which way a type went.
     */
    private static String load(WebActivity a, String type, String url) {
        js(a).loadUrl(type, url);
        idle(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? loaded(page(a)) : "new " + next.getStringExtra("url");
    }

    @Test
    public void loadUrlRefreshSelectFootBarAndClose() throws Exception {
        WbfMainActivity m = launch();
        WebActivity a = open(S + "p");
        client(page(a)).onPageFinished(web(page(a)), S + "p");
        // Observed type codes: "0" and "4" load in place, "1" leaves the page on S + "p", and "3"
        // and "5" open a new screen.
        assertEquals(S + "q", load(a, "0", S + "q"));
        assertEquals(S + "p", load(a, "1", S + "q"));
        assertEquals(S + "r", load(a, "4", S + "r"));
        assertEquals("new " + S + "n", load(a, "3", S + "n"));
        assertEquals("new " + S + "x", load(a, "5", S + "x"));
        // Type "5" with a product URL instead switches the main pager to tab 1, loads the URL
        // there and finishes this activity.
        load(a, "5", S + "product?id=7");
        assertEquals(1, tab(m));
        assertEquals(S + "product?id=7", loaded(page(m)));
        assertTrue(a.isFinishing());

        a = open(S + "p");
        // refresh("0", url, "1") must load url here, finish this activity and set the main page's
        // WebView to LOAD_NO_CACHE.
        js(a).refresh("0", S + "z", "1");
        idle(0);
        assertEquals(S + "z", loaded(page(a)));
        assertTrue(a.isFinishing());
        assertEquals(WebSettings.LOAD_NO_CACHE, web(page(m)).getSettings().getCacheMode());
        // selectFootBar takes the tab index as a string.
        js(a).selectFootBar("0");
        idle(0);
        assertEquals(0, tab(m));
        a = open(S + "p");
        js(a).close();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rightButtonShowsTextOrIconOrHidesAndRunsTheCallback() {
        WebActivity a = open(S + "p");
        JSMethod js = js(a);
        // Text with no icon shows the text button. A click runs the named function by loading a
        // javascript: URL that wraps the call.
        js.rightButton("分享", "", "onShare");
        idle(0);
        assertEquals("分享", text(a, R.id.tvButton));
        a.findViewById(R.id.tvButton).performClick();
        idle(0);
        assertEquals("javascript:(function(){onShare();})()", loaded(page(a)));
        // An icon URL shows the image button and hides the text.
        js.rightButton("", S + "icon/share.png", "onShare");
        idle(0);
        assertTrue(shown(a, R.id.imgButton) && !shown(a, R.id.tvButton));
        // An empty callback name hides both buttons, even when text is given.
        js.rightButton("分享", "", "");
        idle(0);
        assertFalse(shown(a, R.id.imgButton) || shown(a, R.id.tvButton));
    }

    @Test
    public void callSmsAndWeixin() {
        WebActivity a = open(S + "p");
        JSMethod js = js(a);
        // Without CALL_PHONE granted, call starts nothing. Once it is granted, call starts
        // ACTION_CALL on a tel: URI.
        js.call("10086");
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        js.call("10086");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + "tel:10086", next.getAction() + next.getDataString());
        // sendSms uses ACTION_SENDTO on smsto: and puts the message in the "sms_body" extra.
        js.sendSms("10086", "你好");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + "smsto:10086你好", next.getAction() + next.getDataString() + next.getStringExtra("sms_body"));

        // openWeixin trims the id, copies it to the clipboard, shows a toast and starts an
        // activity in the package the bridge names.
        js.openWeixin(" gh_wealth ");
        assertEquals("com.tencent.mm", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("gh_wealth", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
        assertEquals("公众号已复制", ShadowToast.getTextOfLatestToast());
        // checkActivities(true) makes startActivity throw when no installed activity matches. The
        // bridge must catch that and show the failure toast.
        shadowOf(a.getApplication()).checkActivities(true);
        js.openWeixin("gh_wealth");
        assertEquals("唤起微信失败，请手动打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheClearsWebAndImageCaches() throws Exception {
        // Glide built again on this test's cache dir
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        // The disk cache wrapper singleton is reset along with Glide so that both are created
        // afresh.
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        WebActivity a = open(S + "p");
        JSMethod js = js(a);
        // A file made in Glide's photo cache dir must be deleted by clearCache.
        File image = new File(Glide.getPhotoCacheDir(a), "img.0");
        assertTrue(image.createNewFile());
        // join waits for the bridge call to end. idle(0) then runs the work it posted to the main
        // thread: the WebView cache clear with disk files, and the toast.
        Thread jsThread = new Thread(js::clearCache); // the page's JavaScript thread
        jsThread.start();
        jsThread.join();
        idle(0);
        assertTrue(shadowOf(web(page(a))).didClearCacheIncludeDiskFiles());
        assertFalse(image.exists());
        assertEquals("缓存被清理", ShadowToast.getTextOfLatestToast());
    }
}
