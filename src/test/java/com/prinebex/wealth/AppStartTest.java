/*
 * Starts the app from its launcher intent against the stub backend and checks the bottom bar
 * against the bundled menu asset. The public static launch helper is also used by the login, lock
 * and main-screen tests. It starts the backend, sets up the main activity, then drains the main
 * looper until the tabs exist. The test then compares each tab's title and the selected tab's page
 * link with the parsed asset. Finally it finishes the page load so the splash leaves, and saves a
 * drawing of the screen as target/main-screen.png.
 */
package com.prinebex.wealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.backend.StubBackend;
import com.prinebex.wealth.bean.resp.MenuTabResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Starts the app from its launcher intent against the stub backend; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    /** Launches the main screen and waits until the menu has built the bottom tabs. */
    public static WbfMainActivity launch(Intent intent) throws Exception {
        // The backend must be up before the activity is set up, because the menu and the first
        // page request go to it.
        StubBackend.start();
        // setup() runs the create, start and resume steps, so the bottom bar already exists when
        // it is looked up below.
        ActivityController<WbfMainActivity> controller = Robolectric.buildActivity(WbfMainActivity.class, intent).setup();
        WbfMainActivity activity = controller.get();
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.layouBottom);
        // The tabs are built later on the main looper, so this polls up to 200 times at 20 ms
        // each, about 4 seconds. It stops early once the bar has a child. Running out of time does
        // not fail here; the caller's assertions do.
        for (int i = 0; i < 200 && bar.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever the tab building posted in its last step.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsOneTabPerMenuItemAndLoadsTheSelectedOne() throws Exception {
        // Uses the same intent the launcher would send, so the start goes through the app's
        // declared launcher entry.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WbfMainActivity activity = launch(intent);

        // The bundled menu asset is the reference: on a first start the bar is expected to mirror
        // it.
        InputStream in = activity.getAssets().open("menu/menu.json");
        MenuTabResp menu = JSON.parseObject(in, MenuTabResp.class);
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.layouBottom);
        // The tab count must match the item count, then each title must match its item in the same
        // order.
        assertEquals(menu.getTabItemList().size(), bar.getChildCount());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            String title = ((TextView) bar.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString();
            assertEquals(menu.getTabItemList().get(i).getTitle(), title);
            titles.append(i == 0 ? "" : " | ").append(title);
        }
        // The selected index is stored as a string, so "2" picks the third item, whose link must
        // be the web view's last loaded url.
        int selected = Integer.parseInt(menu.getTabSelectedIndex());
        android.webkit.WebView webView = (android.webkit.WebView) activity.getCurrentFragment().getView().findViewById(R.id.webView);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertEquals(menu.getTabItemList().get(selected).getLink(), loaded);

        // Plays the web engine finishing the page, so the splash image gives way to the tab.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded);
        View splash = activity.findViewById(R.id.imgStart);
        // Polls up to 200 times at 50 ms, about 10 seconds, until the splash is no longer visible.
        // The loop also ends on timeout without failing.
        for (int i = 0; i < 200 && splash.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view's laid-out size under the 360x640 dp qualifiers, and
        // NATIVE graphics mode lets the views really draw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // The quality value 100 makes no difference to PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Tabs: " + titles);
        System.out.println("Selected tab " + selected + " loaded: " + loaded);
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
