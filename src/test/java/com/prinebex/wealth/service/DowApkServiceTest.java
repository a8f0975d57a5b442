/*
 * Runs DowApkService against the stub backend and watches its notifications, the activities and
 * services it starts, and the EventExit events posted on the default EventBus. The test subscribes
 * in setUp and unsubscribes in tearDown, so exits counts only events from the running test. start
 * builds the service with the url extra and delivers one start command. The tests then poll with
 * short sleeps for the notification or the started intent.
 */
package com.prinebex.wealth.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.prinebex.wealth.backend.StubBackend;
import com.vallalor.common.bean.vo.EventExit;
import com.vallalor.common.util.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DowApkServiceTest {
    private static final String SERVER = "http://localhost:18480/download/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events may be delivered on whichever thread posts them, and volatile lets the test thread
     * see the latest count.
     */
    private volatile int exits;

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

    /** Starts the service as the update dialog does. */
    private void start(String url) {
        // Start command with flags 0 and start id 1, as the system would deliver the first start.
        Robolectric.buildService(DowApkService.class, new Intent(app, DowApkService.class).putExtra("url", url)).create().startCommand(0, 1);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void downloadsTheApkInBlocksShowingProgressThenOpensTheInstallerOnce() throws Exception {
        // The bytes are fetched directly from the stub, to compare with the saved file and with
        // the progress maximum.
        byte[] served = NetUtils.readBytes(new URL(SERVER + "wealth-2.5.5.apk").openStream());
        start(SERVER + "wealth-2.5.5.apk");
        int shownMax = 0;
        Intent installer = null;
        // Polls up to 500 times at 20 ms, about 10 seconds, keeping the largest progress maximum
        // seen. That maximum must equal the file length.
        for (int i = 0; i < 500 && installer == null; i++) {
            Thread.sleep(20);
            List<Notification> shown = shown();
            shownMax = Math.max(shownMax, shown.isEmpty() ? 0 : shown.get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            installer = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(served.length, shownMax);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // A Range header such as "bytes=a-b" splits on '=' and '-' into the unit, a and b.
        String[] range = StubBackend.start().lastHeaders("download/wealth-2.5.5.apk").get("Range").split("[=-]");
        // The last block spans b - a + 1 bytes, which must be the length over 8 rounded up. For
        // example, 1000 bytes gives (1000 + 7) / 8 = 125.
        assertEquals((served.length + 7) / 8, Long.parseLong(range[2]) - Long.parseLong(range[1]) + 1);

        // Waiting afterwards shows that the installer opens only once, that exactly one exit is
        // posted, and that the progress notification is gone.
        Thread.sleep(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, exits);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void failedDownloadOffersARetryThatRestartsTheService() throws Exception {
        start(SERVER + "none.apk");
        // Polls up to 250 times at 20 ms until the first notification carries a content intent,
        // which the failure notification has.
        for (int i = 0; i < 250 && shown().get(0).contentIntent == null; i++) {
            Thread.sleep(20);
        }
        Notification failed = shown().get(0);
        assertEquals("下载失败，点击重试", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        failed.contentIntent.send();
        // Sending the retry intent starts the service through the main looper, so the looper is
        // idled before the start is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(DowApkService.class.getName(), retry.getComponent().getClassName());
        assertEquals(SERVER + "none.apk", retry.getStringExtra("url"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failed download opens no installer and posts no exit.
        assertEquals(0, exits);
    }
}
