/*
 * Drives the app's push receiver with broadcasts shaped like the push SDK's and checks the results
 * through Robolectric shadows. broadcast sends an intent limited to the app's package, carrying
 * the given extra, then idles the main looper so the receiver has run before any assertion. The
 * first test polls a StubBackend for the bind request that follows the first init. The others
 * inspect what the notification manager shadow recorded, and which activity each notification
 * opens.
 */
package com.prinebex.wealth.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** The push broadcasts as the push SDK sends them to the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action, String extra) {
        // Limiting the intent to the app's own package makes it reach the receiver that the
        // manifest registers for this app.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts through the main looper, so without idling the receiver
        // would not have run when the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theRegistrationBroadcastOfTheFirstInitBindsTheIdWithTheBackend() throws Exception {
        StubBackend backend = StubBackend.start();
        // The id is set before the looper idles, so the bind request built while idling carries
        // it, and the check below sees it as DEVICE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // The app's start ran the push SDK's first init, which announces the new id.
        shadowOf(Looper.getMainLooper()).idle();

        String id = JPushInterface.getRegistrationID(app);
        Map<String, String> query = null;
        // The request reaches the stub later, so this polls up to 150 times at 20 ms, about 3
        // seconds, until the last query's REGIST_ID equals the SDK's id.
        for (int i = 0; i < 150 && (query == null || !id.equals(query.get("REGIST_ID"))); i++) {
            Thread.sleep(20);
            query = backend.lastQuery("user/userBindRegistID");
        }
        assertEquals(id, query.get("REGIST_ID"));
        assertEquals("a1b2c3d4e5f60708", query.get("DEVICE_ID"));
        // The bind request must be sent form-encoded with the GBK charset.
        assertEquals("application/x-www-form-urlencoded;charset=GBK",
                backend.lastHeaders("user/userBindRegistID").get("Content-type"));
    }

    @Test
    public void eachTypedMessageShowsANotificationThatOpensTheMainScreenWithItsOwnPush() throws Exception {
        // Each row is type, type_index, url, title and content, in the order the JSON on the next
        // lines uses them.
        String[][] pushes = {{"h", "2", "http://localhost:18480/wealth/news", "新消息", "收益已到账"},
                {"t", "1", "http://localhost:18480/wealth/product?id=7", "新产品", "稳健理财上线"}};
        for (String[] push : pushes) {
            broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"" + push[0] + "\",\"type_index\":\"" + push[1]
                    + "\",\"url\":\"" + push[2] + "\",\"title\":\"" + push[3] + "\",\"msg_content\":\"" + push[4] + "\"}");
            Thread.sleep(5); // the notification's id is the time in milliseconds
        }

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            String title = shadowOf(notification).getContentTitle().toString();
            // Notifications may come back in any order, so the title picks the row each one was
            // built from.
            String[] push = pushes[title.equals(pushes[0][3]) ? 0 : 1];
            assertEquals(push[3], title);
            assertEquals(push[4], shadowOf(notification).getContentText());
            // Sending the content intent starts its activity, which the application shadow records
            // for the next line to read.
            notification.contentIntent.send();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(WbfMainActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getBooleanExtra("push", false));
            // Joining the three extras checks type, type_index and url in one comparison, e.g. "h"
            // + "2" + the news url for the first row.
            assertEquals(push[0] + push[1] + push[2], open.getStringExtra("type") + open.getStringExtra("type_index") + open.getStringExtra("url"));
        }
    }

    @Test
    public void messagesWithoutATypeAndOtherActionsShowNoNotification() throws Exception {
        // Three bad payloads follow: one with no type, one that is not JSON, and an empty one.
        // Then come three other actions that carry a valid type.
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"title\":\"t\",\"msg_content\":\"c\"}");
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "not json");
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "");
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"h\"}");
        broadcast(JPushInterface.ACTION_RICHPUSH_CALLBACK, "{\"type\":\"h\"}");
        broadcast(JPushInterface.ACTION_CONNECTION_CHANGE, "{\"type\":\"h\"}");
        // size counts every notification shown, so any one of the six broadcasts showing something
        // would fail this.
        assertEquals(0, shadowOf(notifications()).size());
    }
}
