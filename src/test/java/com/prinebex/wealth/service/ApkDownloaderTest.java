/*
 * Checks ApkDownloader and DownloadProgressObserver against Robolectric's download manager shadow.
 * setUp starts the stub backend, builds the main activity and creates a downloader, keeping the id
 * of the request it enqueued. The tests look that request up through the shadow to check its
 * title, description and destination, and to set its progress and status. A finished download is
 * simulated by broadcasting ACTION_DOWNLOAD_COMPLETE with an id and idling the main looper.
 * IntSizes wraps every download query, so that sizes read with getInt work as they do on a device.
 */
package com.prinebex.wealth.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkDownloaderTest.IntSizes.class)
public class ApkDownloaderTest {
    /**
     * The file name at the end of the URL is the name the destination check expects in the public
     * Downloads folder.
     */
    private static final String URL = "http://localhost:18480/download/wealth-2.5.5.apk";
    private final File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wealth-2.5.5.apk");
    private WbfMainActivity activity;
    private long id;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        activity = Robolectric.buildActivity(WbfMainActivity.class).setup().get();
        // The shadow files requests under this id, which request() and complete(id) both use.
        id = new ApkDownloader(activity, "新版本", URL).getDownloadId();
    }

    /** Robolectric's download cursor gives sizes by getLong only; the download provider's by getInt too. */
    @Implements(DownloadManager.class)
    public static class IntSizes extends ShadowDownloadManager {
        /**
         * The latest cursor handed out, kept so a test can check that the observer closed it after
         * reading.
         */
        static Cursor last;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            return last = new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Only the status column is read as an int. Every other column is read with
                    // getLong and narrowed, so a total size of 200 read by getInt gives 200.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    private DownloadManager.Request request() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    private void complete(long id) {
        // Clearing earlier starts lets getNextStartedActivity afterwards see only what this
        // completion caused.
        shadowOf(activity).clearNextStartedActivities();
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the observer of progress as the download provider does; true when its dialog shows it. */
    private boolean progress(DownloadProgressObserver observer, int done, int total) {
        // The sizes are set on the enqueued request, and onChange makes the observer query the
        // manager again and read them.
        shadowOf(request()).setBytesSoFar(done);
        shadowOf(request()).setTotalSize(total);
        observer.onChange(false);
        ArrayList<View> labels = new ArrayList<>();
        // The dialog matches when some view shows done/total as text, e.g. "50/200".
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()
                .findViewsWithText(labels, done + "/" + total, View.FIND_VIEWS_WITH_TEXT);
        return !labels.isEmpty();
    }

    @Test
    public void enqueuesTheApkShowsItsProgressAndOpensTheInstallerWhenDone() {
        assertEquals(activity.getString(R.string.app_name), shadowOf(request()).getTitle());
        assertEquals("新版本", shadowOf(request()).getDescription());
        assertEquals(apk.getPath(), shadowOf(request()).getDestination().getPath());
        assertTrue(progress(new DownloadProgressObserver(activity, id, false), 50, 200));
        // The observer must close the cursor it queried during onChange.
        assertTrue(IntSizes.last.isClosed());

        // The status is set before the broadcast so that the downloader finds a successful
        // download when it looks up the id.
        shadowOf(request()).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Once the installer is opened, the activity is finished.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherDownloadsDoNotOpenTheInstallerAndTheDialogClosesWhenDone() {
        // id + 1 was never enqueued by this downloader, so its completion must be ignored.
        complete(id + 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        DownloadProgressObserver observer = new DownloadProgressObserver(activity, id, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // The return value is ignored: at 200 of 200 the observer dismisses the dialog, which the
        // next line checks.
        progress(observer, 200, 200);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedDownloadOpensNoInstallerAndAnOldApkOfTheNameMakesWay() throws Exception {
        shadowOf(request()).setStatus(DownloadManager.STATUS_FAILED);
        complete(id);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        apk.getParentFile().mkdirs();
        // A file that already holds the destination name must be deleted when a new downloader is
        // created.
        Files.write(apk.toPath(), "older version".getBytes());
        new ApkDownloader(activity, "新版本", URL);
        assertFalse(apk.exists());
    }
}
