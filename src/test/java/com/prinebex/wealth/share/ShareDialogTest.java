/*
 * Exercises the share dialog that the page's JS bridge opens, from a click on a channel button to
 * the ACTION_SEND wrapped in a chooser. js launches the main activity through AppStartTest, clears
 * the start recorded at launch and returns the current web fragment's JSMethod. Dialogs are read
 * after idling the main looper. nextShare and toast poll, because the share intent or the toast
 * may come only after the backend answers. The last test hands the dialog a backend request
 * directly and runs a click with the network off.
 */
package com.prinebex.wealth.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.prinebex.wealth.AppStartTest;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.backend.StubBackend;
import com.prinebex.wealth.bean.req.PromotionChannelsReqData;
import com.prinebex.wealth.utils.JSMethod;
import com.prinebex.wealth.web.BaseWebFragment;
import com.vallalor.common.bean.em.ShareChannels;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.net.RequestExecutor;
import com.vallalor.common.net.RequestTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog that the page's JS opens, and the share texts it asks the backend for. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private WbfMainActivity activity;

    private JSMethod js() throws Exception {
        activity = AppStartTest.launch(new Intent(Intent.ACTION_MAIN));
        // Without this, nextShare would pick up that earlier start instead of the chooser.
        shadowOf(activity).clearNextStartedActivities(); // the permission request at start
        return ((BaseWebFragment) activity.getCurrentFragment()).getJsMethod();
    }

    private Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The ACTION_SEND inside the next chooser the activity started, waiting for it a while. */
    private Intent nextShare() throws Exception {
        Intent chooser = null;
        // Polls up to 150 times at 20 ms, about 3 seconds, idling the looper each time so posted
        // work runs.
        for (int i = 0; i < 150 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no share chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareToAllSharesThePageTextsThroughTheChooser() throws Exception {
        js().shareToAll("理财周报", "本周收益", "http://localhost:18480/wealth/report", "http://localhost:18480/wealth/icon/r.png");
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.vCircle).performClick();

        Intent send = nextShare();
        assertEquals("理财周报", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the description, a newline, then the page link.
        assertEquals("本周收益\nhttp://localhost:18480/wealth/report", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareActivityToAsksTheBackendForEachChannelsTexts() throws Exception {
        JSMethod js = js();
        // Button i asks for shareToType i + 1: 1 for vWX, 2 for vCircle, 3 for vQzone and 4 for
        // vWeibo.
        int[] buttons = {R.id.vWX, R.id.vCircle, R.id.vQzone, R.id.vWeibo};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog is opened again each round, since sharing closes it.
            js.shareActivityTo();
            shownDialog().findViewById(buttons[i]).performClick();

            Intent send = nextShare();
            String key = String.valueOf(i + 1);
            assertEquals(key, StubBackend.start().lastQuery("gift/promotion_channels").get("shareToType"));
            assertEquals("application/x-www-form-urlencoded;charset=GBK",
                    StubBackend.start().lastHeaders("gift/promotion_channels").get("Content-type"));
            assertEquals("财富理财", send.getStringExtra(Intent.EXTRA_SUBJECT));
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // Only the part after the first newline is checked: the invite link with the channel's
            // key.
            assertEquals("http://localhost:18480/wealth/invite?channel=" + key, text.substring(text.indexOf('\n') + 1));
        }
    }

    /** The text of the latest toast, waiting for one a while. */
    private static String toast() throws Exception {
        // Waits up to about 3 seconds for any toast, idling the looper between checks.
        for (int i = 0; i < 150 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anErrorAnswerOrNoNetworkShowsItsMessageAndSharesNothing() throws Exception {
        js().shareActivityTo();
        ShareDialog dialog = (ShareDialog) shownDialog();
        // A channel the backend has no texts for, asked as the dialog asks (GBK).
        BaseReq req = new BaseReq("promotion_channels", new PromotionChannelsReqData(ShareChannels.QQ));
        req.setEncoding("GBK");
        // Passing the dialog as the task's callback routes the backend's error answer to it, and
        // it shows the answer's message as a toast.
        RequestExecutor.getInstance().newTask(activity, req, dialog);
        assertEquals("不支持的分享渠道", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Resetting lets the next toast() wait for a new toast instead of returning the previous
        // text.
        ShadowToast.reset();
        // The click runs with the network off, so the request fails and the dialog shows the
        // network-error string.
        String offline = RequestTaskTest.offline(() -> {
            dialog.findViewById(R.id.vWX).performClick();
            return toast();
        });
        assertEquals(activity.getString(R.string.vallalor_err_net_error), offline);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
