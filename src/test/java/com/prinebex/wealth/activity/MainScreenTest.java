/*
 * Exercises the main screen through its starts: launcher, deep link, push extras, and a backend
 * menu reply that is edited in the cache before launch. Every start goes through launch, which
 * holds two tasks on the request executor until AppStartTest.launch has built the tabs. The tabs
 * therefore come from the menu cached or bundled at that moment. Helpers tap bottom tabs, read a
 * fragment's web view, and finish its page load. started drains the recorded screen starts, and
 * swipe fakes a drag on a ViewPager. The later tests cover the branches behind the first ones:
 * menu flags, tab reload on return, logged-out links, push types, permission refusal and exit.
 */
package com.prinebex.wealth.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.prinebex.wealth.*;
import com.prinebex.wealth.backend.StubBackend;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.utils.DataKeeper;
import com.prinebex.wealth.web.*;
import com.vallalor.common.bean.req.*;
import com.vallalor.common.net.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.concurrent.*;
import java.util.function.Consumer;

import cn.jpush.android.api.JPushInterface;

/** The main screen's jobs from the app's start, then the rules and branches they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {
    /**
     * The stub backend's page base, used to build the expected urls of pages the app is asked to
     * open.
     */
    private static final String WEALTH = "http://localhost:18480/wealth/";
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean waitFor(long ms, Callable<Boolean> check) throws Exception {
        // Checks, then sleeps 20 ms and runs the looper's due tasks, until the check holds or the
        // time is up. The check's final value is the result. For example, with ms 5000 and a check
        // that holds after 1.2 s, it returns true after about 60 rounds.
        for (long end = System.currentTimeMillis() + ms; !check.call() && System.currentTimeMillis() < end; idle(0)) {
            Thread.sleep(20);
        }
        return check.call();
    }

    /** The app's requests wait till the tabs are built: the menu is the one cached (or bundled) at the start. */
    private static WbfMainActivity launch(Intent intent) throws Exception {
        // Both tasks block on the same future until launch returns, so requests sent to the
        // executor during the start wait until the tabs are built.
        CompletableFuture<Object> hold = new CompletableFuture<>();
        RequestExecutor.getInstance().execute(hold::join);
        RequestExecutor.getInstance().execute(hold::join);
        try {
            return AppStartTest.launch(intent);
        } finally {
            // Completing the future in finally frees the executor even when the launch throws;
            // otherwise its two tasks would wait forever.
            hold.complete(null);
        }
    }

    private WbfMainActivity start() throws Exception {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static WbfMainActivity start(String uri, String... extras) throws Exception {
        // A uri gives an ACTION_VIEW deep-link start; without one, the intent is marked with
        // push=true so it is read as a start from a notification.
        Intent intent = uri != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri)) : new Intent().putExtra("push", true);
        // Extras are key/value pairs: ("type", "t", "url", u) puts type=t and url=u. An odd count
        // throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(intent);
    }

    /** Starts on the backend's tabData reply as the app caches it, edited. */
    private WbfMainActivity start(Consumer<JSONObject> edit) throws Exception {
        StubBackend.start();
        // The same tabData request the app sends, with caching on, so the reply lands in the app's
        // cache just as at runtime.
        BaseReq req = new BaseReq("tabData", new BaseReqData());
        req.setEnableCache(true);
        // run() executes the request on the test thread, so the cache is filled when it returns.
        new RequestTask(app, req, null).run();
        SharedPreferences cache = app.getSharedPreferences("_VER_DATA_CACHE", 0);
        // Takes the first key in the cache preferences, expecting the tabData reply to be the only
        // entry. An empty cache throws here.
        String key = cache.getAll().keySet().iterator().next();
        JSONObject menu = JSON.parseObject(cache.getString(key, null));
        edit.accept(menu);
        // commit() writes at once, so the edited menu is in place before the launch reads the
        // cache.
        cache.edit().putString(key, menu.toJSONString()).commit();
        return start();
    }

    private static View tab(WbfMainActivity a, int index) {
        // getChildAt gives null for an index past the last tab, which one test asserts.
        return ((LinearLayout) a.findViewById(R.id.layouBottom)).getChildAt(index);
    }

    private static TabFragment tap(WbfMainActivity a, int index) {
        tab(a, index).performClick();
        idle(0);
        return a.getCurrentTabFragment();
    }

    private static String link(int index) {
        return MenuTabManager.getInstance().getLinkAt(index);
    }

    private static WebView web(BaseWebFragment f) {
        return (WebView) f.getView().findViewById(R.id.webView);
    }

    private static String loaded(BaseWebFragment f) {
        return shadowOf(web(f)).getLastLoadedUrl();
    }

    private static void pageFinished(BaseWebFragment f, String url) {
        shadowOf(web(f)).getWebViewClient().onPageFinished(web(f), url);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String started(Activity a) {
        String names = "";
        // Drains every recorded start and joins their component names. Checks on the result
        // therefore see all starts since the last drain, and a second call sees only newer ones.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            names += i.getComponent();
        }
        return names;
    }

    private static void swipe(ViewPager pager, float share) {
        pager.beginFakeDrag();
        // A negative offset drags the content left, toward the next page. Share 0.5 moves half a
        // page width.
        pager.fakeDragBy(-pager.getWidth() * share);
        pager.endFakeDrag();
        // One second lets the settle animation run on the paused looper's clock.
        idle(1000);
        // Calling computeScroll advances the pager's scroller to its end position.
        pager.computeScroll();
        pager.computeScroll();
        idle(0);
    }

    @Test
    public void menuFromAssetsThenFromCachedBackendReply() throws Exception {
        // On a first start the bundled menu applies, with the third title at index 3.
        assertEquals("我的", text(tab(start(), 3), R.id.tvTitle));
        // Waits until the backend's menu reply is in the cache; the next start should use it.
        assertTrue(waitFor(5000, () -> !app.getSharedPreferences("_VER_DATA_CACHE", 0).getAll().isEmpty()));
        WbfMainActivity later = start();
        // The cached reply has three tabs, so the same title sits at index 2 and there is no
        // fourth tab.
        assertEquals("我的", text(tab(later, 2), R.id.tvTitle));
        assertNull(tab(later, 3));
    }

    @Test
    public void splashHidesOnPageFinishThenVersionCheckAndIntroOnFirstRunOnly() throws Exception {
        System.clearProperty("stubbackend.query:/common/checkVersion");
        WbfMainActivity a = start();
        // On a first start the splash stays until the selected tab's page reports finished.
        pageFinished(a.getCurrentTabFragment(), link(0));
        assertTrue(waitFor(5000, () -> a.findViewById(R.id.imgStart).getVisibility() == View.GONE));
        assertTrue(started(a).contains("WbfIntroActivity"));
        assertTrue(waitFor(3000, () -> StubBackend.start().lastQuery("common/checkVersion") != null));

        // On a later start the splash must hide within 10 seconds without a page-finished call,
        // and the intro must not open again.
        WbfMainActivity second = start();
        assertTrue(waitFor(10000, () -> second.findViewById(R.id.imgStart).getVisibility() == View.GONE));
        assertFalse(started(second).contains("WbfIntroActivity"));
    }

    @Test
    public void introPagesBlendAndStartButtonOnLastPage() {
        Activity intro = Robolectric.buildActivity(WbfIntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(intro.getResources().getStringArray(R.array.intro_titles)[0], text(pager.getChildAt(0), R.id.landing_txt_title));
        int[] colours = intro.getResources().getIntArray(R.array.intro_landing_bg);
        // The drag is left half done, so the background shows the colour between pages.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        int red = Color.red(((ColorDrawable) intro.findViewById(R.id.landing_backgrond).getBackground()).getColor());
        // The red part must lie strictly between the two page colours. For example, with reds 200
        // and 100, a red of 150 gives 50 × -50 < 0, while 200 gives 0.
        assertTrue((red - Color.red(colours[0])) * (red - Color.red(colours[1])) < 0);
        swipe(pager, 0.2f);
        // The start button on the third child page is hidden until that page is reached.
        View start = pager.getChildAt(2).findViewById(R.id.butStart);
        assertEquals(View.INVISIBLE, start.getVisibility());
        // This further drag reaches the last page, where the start button must show.
        swipe(pager, 0.7f);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(intro.isFinishing());
        start.performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void tappingTabSelectsItAndShowsItsPage() throws Exception {
        WbfMainActivity a = start();
        assertEquals(link(2), loaded(tap(a, 2)));
        for (int i = 0; i < 4; i++) {
            int colour = ((TextView) tab(a, i).findViewById(R.id.tvTitle)).getCurrentTextColor();
            // Only the selected tab's title is drawn in the accent colour #ED6D00; the others are
            // grey #8E8E93.
            assertEquals(Color.parseColor(i == 2 ? "#ED6D00" : "#8E8E93"), colour);
        }
    }

    @Test
    public void headerButtonPopupTitleAndPullToRefresh() throws Exception {
        // An empty edit starts on the cached backend reply unchanged.
        WbfMainActivity a = start(menu -> { });
        View header = a.getCurrentTabFragment().getView();
        // Logged out, the header's text button shows its login label.
        assertEquals("登录", text(header, R.id.tvButton));
        header.findViewById(R.id.tvButton).performClick();
        idle(0);
        // The button opens a popup whose content is a list; its first row must open the help page
        // in a new screen.
        RecyclerView list = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("帮助", text(list.getChildAt(0), R.id.tvTitle));
        list.getChildAt(0).performClick();
        assertEquals(WEALTH + "help", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        TabFragment product = tap(a, 1);
        // The header title follows the title the product page reports.
        shadowOf(web(product)).getWebChromeClient().onReceivedTitle(web(product), "理财产品");
        assertEquals("理财产品", text(product.getView(), R.id.tvTitle));
        web(product).loadUrl("about:blank");
        View refresh = product.getView().findViewById(R.id.swipeRefreshLayout);
        // A pull-down from y 10 to y 400 over the refresh layout, as down, move and up events.
        int[] pull = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Real draw traversals are on only for the gesture, so the refresh layout handles the
        // touches as on a device.
        ShadowView.setUseRealDrawTraversals(true);
        for (int i = 0; i < 3; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, i, pull[i], 100, i == 0 ? 10 : 400, 0));
        }
        idle(1000);
        ShadowView.setUseRealDrawTraversals(false);
        // The refresh reloads the tab's own link, not the about:blank set just before.
        assertEquals(link(1), loaded(product));

        // Reporting a login from one tab changes the header on another: the text button goes and
        // the image button opens a list.
        product.getJsMethod().islogin("1", "user", "token-4", "13800000000");
        tap(a, 0);
        assertEquals(View.GONE, header.findViewById(R.id.tvButton).getVisibility());
        header.findViewById(R.id.imgButton).performClick();
        idle(0);
        // The list read earlier is read again, and its first row is now the messages entry.
        assertEquals("我的消息", text(list.getChildAt(0), R.id.tvTitle));
    }

    @Test
    public void linkSelectsItsTableAndTabPushLoadsItsUrl() throws Exception {
        // A stored token makes the deep link's table parameter select tab 2; the later logged-out
        // test shows the first tab instead.
        DataKeeper.setToken(app, "token-6");
        String loaded = loaded(start("wobaifu://main?table=2").getCurrentTabFragment());
        assertEquals(link(2), loaded);
        // A push of type t with an index and a url loads that url in the selected tab.
        WbfMainActivity a = start(null, "type", "t", "type_index", "1", "url", WEALTH + "product?id=7");
        assertEquals(WEALTH + "product?id=7", loaded(a.getCurrentTabFragment()));
    }

    @Test
    public void grantedPermissionsBindPushId() throws Exception {
        // The device id is set before the start, so it is part of the bind request.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        WbfMainActivity a = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Both result codes are 0, PERMISSION_GRANTED, for the two permissions asked.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        String sent = "DEVICE_ID=device-7, REGIST_ID=" + JPushInterface.getRegistrationID(app) + "}";
        assertTrue(waitFor(3000, () -> String.valueOf(StubBackend.start().lastQuery("user/userBindRegistID")).endsWith(sent)));
    }

    @Test
    public void backHintsAndSecondBackWithinTwoSecondsClosesEveryScreen() throws Exception {
        WbfMainActivity a = start();
        Activity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", WEALTH + "help")).setup().get();
        a.onBackPressed();
        // Waiting 2001 ms ends the two-second window, so the next back press only hints again.
        idle(2001);
        a.onBackPressed();
        // Two hints have now been shown and the screen is still open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A third press within two seconds of the second finishes the main screen and the web
        // screen built earlier.
        a.onBackPressed();
        assertTrue(a.isFinishing() && web.isFinishing());
    }

    @Test
    public void eighthLogoTapOpensDeveloperScreen() throws Exception {
        WbfMainActivity a = start();
        View logo = a.getCurrentTabFragment().getView().findViewById(R.id.layoutLogo);
        // Seven taps are not enough; the eighth must start the developer screen.
        for (int i = 0; i < 7; i++) {
            logo.performClick();
        }
        assertFalse(started(a).contains("DeveloperActicity"));
        // The eighth tap starts the developer screen; it is built from the recorded intent.
        logo.performClick();
        Activity screen = Robolectric.buildActivity(DeveloperActicity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String rows = "";
        for (int i = 0; i < list.getCount(); i++) {
            // Joins each row's detail text with "|", so the checks cover the first three rows and
            // the last two.
            rows += text(list.getAdapter().getView(i, null, list), R.id.tvDetail) + "|";
        }
        assertTrue(rows, rows.startsWith("2.5.5 (20505)|A0311800|http://localhost:18480/|"));
        assertTrue(rows, rows.endsWith("|" + JPushInterface.getRegistrationID(app) + "|代码未混淆\n与生产证书不符|"));
    }

    // the rules and branches the jobs rest on

    @Test
    public void cachedMenuPicksStartingTabLargeIconsAndHeaderLinkWithoutPopupList() throws Exception {
        // Selects tab 1 at start and turns on large icons. The first item keeps only its top
        // header buttons and loses its selected icon.
        WbfMainActivity a = start(menu -> {
            JSONObject first = menu.fluentPut("tabSelectedIndex", "1").fluentPut("isLargeIcon", "1").getJSONArray("tabItemList").getJSONObject(0);
            // Removes every button whose isTop is "0", leaving no entries for a popup list.
            first.getJSONArray("navRightButtons").removeIf(button -> "0".equals(((JSONObject) button).getString("isTop")));
            first.remove("iconSel");
        });
        assertEquals(link(1), loaded(a.getCurrentTabFragment()));
        LinearLayout large = (LinearLayout) a.findViewById(R.id.layouBottomLarge);
        assertEquals(View.VISIBLE, large.getVisibility());
        // the first tab has no selected icon: its slot in the large strip stays empty
        assertEquals(3, large.getChildCount());
        // In the large strip only the second slot is shown; the third stays invisible.
        assertEquals(View.VISIBLE, large.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, large.getChildAt(2).getVisibility());
        for (int i = 0; i < 3; i++) {
            // The small icon is hidden only on tab 1; tabs 0 and 2 keep theirs.
            assertEquals(i == 1 ? View.INVISIBLE : View.VISIBLE, tab(a, i).findViewById(R.id.imgIcon).getVisibility());
        }
        // With only a top button left, the header button opens the login screen directly instead
        // of a popup.
        tap(a, 0).getView().findViewById(R.id.tvButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipingPastLastIntroPageClosesIt() {
        Activity intro = Robolectric.buildActivity(WbfIntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // Jumps to the last page without animation, so a drag beyond it is past the end.
        pager.setCurrentItem(2, false);
        swipe(pager, 0.3f);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void finishedTabReloadsOnlyIfItNeedsRefreshAndIndexPastLastIsRefused() throws Exception {
        WbfMainActivity a = start();
        for (int i = 1; i <= 2; i++) {
            TabFragment f = tap(a, i);
            pageFinished(f, link(i));
            // The page is swapped for about:blank after it finished, to show whether leaving and
            // coming back reloads it.
            web(f).loadUrl("about:blank");
            tap(a, 0);
            tap(a, i);
            // Tab 1 reloads its link on return, while tab 2 keeps about:blank.
            assertEquals(i == 1 ? link(1) : "about:blank", loaded(f));
        }
        TextView title = (TextView) tab(a, 2).findViewById(R.id.tvTitle);
        int selected = title.getCurrentTextColor();
        // Indexes count from zero, so the tab count is one past the last tab. It must be refused
        // and the selected tab left as it was.
        assertFalse(a.selectTab(MenuTabManager.getInstance().getTabCount()));
        assertEquals(selected, title.getCurrentTextColor());
    }

    @Test
    public void loggedOutLinkShowsFirstTabOtherPushesOpenPagesOrCheckVersion() throws Exception {
        // Without a stored token the table parameter is ignored and the first tab is shown.
        String shown = start("wobaifu://main?table=2").getCurrentTabFragment().getUrl();
        assertEquals(link(0), shown);
        // When logged out, a type t push selects the tab but opens the url in a separate web
        // screen.
        WbfMainActivity a = start(null, "type", "t", "type_index", "2", "url", WEALTH + "news/7");
        assertEquals(link(2), a.getCurrentTabFragment().getUrl());
        assertEquals(WEALTH + "news/7", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a = start(null, "type", "h", "url", WEALTH + "help");
        assertEquals(WEALTH + "help", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // A url on another host opens no web screen for either push type.
        for (String type : new String[]{"t", "h"}) {
            a = start(null, "type", type, "type_index", "2", "url", "https://example.com/wealth/help");
            assertFalse(started(a).contains("WebActivity"));
        }
        // A type u push checks the version; the stub reply leads to the up-to-date toast.
        start(null, "type", "u");
        assertTrue(waitFor(3000, () -> ShadowToast.showedToast("当前已是最新版本")));
    }

    @Test
    public void refusedPermissionsOfferRetryAndExit() throws Exception {
        WbfMainActivity a = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Both codes are -1, PERMISSION_DENIED, which leads to the retry dialog.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A different request object shows that the positive button asked again.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        // The second refusal's negative button finishes the main screen.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitNamingWebActivityClosesOnlyWebPages() throws Exception {
        WbfMainActivity a = start();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", WEALTH + "help")).setup().get();
        ((BaseWebFragment) web.getCurrentFragment()).getJsMethod().loadUrl("5", link(1));
        // With "5" and a tab link, the page's loadUrl closes the web screen and shows that link in
        // a tab of the still-open main screen.
        idle(0);
        assertTrue(web.isFinishing());
        assertFalse(a.isFinishing());
        assertEquals(link(1), a.getCurrentTabFragment().getUrl());
    }
}
