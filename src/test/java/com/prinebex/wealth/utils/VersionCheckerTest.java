/*
 * Checks how VersionChecker reacts to update answers: a toast, an optional or forced dialog, a
 * start of DowApkService with the download url, or an EventExit post that ends the app. answer
 * hands a parsed reply straight to onResult after resetting the dialog and toast shadows, so a
 * null result means that reply showed no dialog. flag builds a successful reply with the given
 * updateFlag and the test apk url. exits counts EventExit posts on the default EventBus, with the
 * subscription opened in setUp and closed in tearDown.
 */
package com.prinebex.wealth.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.prinebex.wealth.*;
import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.backend.StubBackend;
import com.prinebex.wealth.service.DowApkService;
import com.prinebex.wealth.web.BaseWebFragment;
import com.vallalor.common.bean.vo.EventExit;
import com.vallalor.common.net.ApiService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    private static final String APK = "http://localhost:18480/download/wealth-2.5.5.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private int exits;

    @Subscribe
    public void onEvent(EventExit event) {
        exits++;
    }

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each checker gets a fresh activity, because the forced paths finish the one they run on.
     */
    private static WbfMainActivity screen() {
        return Robolectric.buildActivity(WbfMainActivity.class).setup().get();
    }

    /** Hands the checker a reply as RequestTask does; returns the dialog shown, if any. */
    private static AlertDialog answer(VersionChecker checker, String json) {
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        // Parsing under "checkVersion" gives the response object onResult takes, as a real request
        // would.
        checker.onResult(ApiService.getInstance().parseResponse("checkVersion", json));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String flag(String flag) {
        return "{\"msgCode\":\"CMM00000\",\"updateFlag\":\"" + flag + "\",\"downloadUrl\":\"" + APK + "\"}";
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageAsksForTheLatestVersionAndHearsItIsUpToDate() throws Exception {
        WbfMainActivity activity = AppStartTest.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowToast.reset();
        ((BaseWebFragment) activity.getCurrentFragment()).getJsMethod().downLoadApp();
        // Polls up to 250 times at 20 ms, about 5 seconds, for the toast that follows the backend
        // answer.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The request sends this build's version code as CHK_VERSION.
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), StubBackend.start().lastQuery("common/checkVersion").get("CHK_VERSION"));
        assertEquals(app.getString(R.string.wbf_update_msg_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentUpToDateSaysNothingAndOptionalUpdateOffersDownloadOrIgnore() {
        WbfMainActivity activity = screen();
        VersionChecker checker = new VersionChecker(activity);
        // In silent mode an up-to-date reply ("0") shows neither a dialog nor a toast.
        checker.setSilent(true);
        assertNull(answer(checker, flag("0")));
        assertNull(ShadowToast.getTextOfLatestToast());

        // For flag "1", the negative button starts nothing, while the positive button starts the
        // download service and shows a toast. Neither posts an exit.
        click(answer(checker, flag("1")), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedService());
        click(answer(checker, flag("1")), AlertDialog.BUTTON_POSITIVE);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DowApkService.class.getName(), service.getComponent().getClassName());
        assertEquals(APK, service.getStringExtra("url"));
        assertEquals("安装包正在后台下载", ShadowToast.getTextOfLatestToast());
        assertEquals(0, exits);
    }

    @Test
    public void forcedUnknownAndRefusedAnswersEndTheApp() {
        WbfMainActivity activity = screen();
        VersionChecker checker = new VersionChecker(activity);
        // Flag "2" shows a dialog that cannot be cancelled. Accepting starts the download, posts
        // one exit and finishes the activity.
        AlertDialog dialog = answer(checker, flag("2"));
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(APK, shadowOf(activity).getNextStartedService().getStringExtra("url"));
        assertEquals(1, exits);
        assertTrue(activity.isFinishing());
        // Once the activity is finishing, another forced reply shows no dialog.
        assertNull(answer(checker, flag("2")));

        activity = screen();
        // Refusing a forced update starts no download but still posts an exit, making two.
        click(answer(new VersionChecker(activity), flag("2")), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(2, exits);

        // An unknown flag such as "9" shows a non-cancelable dialog with the negative button
        // hidden. Its positive button posts the third exit.
        dialog = answer(new VersionChecker(screen()), flag("9"));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, exits);

        checker = new VersionChecker(screen());
        // A network-error reply shows no dialog and no toast. A CMM00006 reply shows the
        // not-authorised toast. Between them the two replies post one more exit, four in all.
        assertNull(answer(checker, "{\"msgCode\":\"RESP_NET_ERROR\"}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(answer(checker, "{\"msgCode\":\"CMM00006\"}"));
        assertEquals(app.getString(R.string.wbf_update_msg_notAuth), ShadowToast.getTextOfLatestToast());
        assertEquals(4, exits);
    }
}
