/*
 * Tests the pattern lock: setting it up, verifying it on request, the lock after a minute away,
 * and logout after too many wrong patterns. Patterns are drawn as real touch events on a
 * LockPatternView over a 3×3 grid. A pattern of cells 0, 1, 2, 4 matches the stored lock "0124".
 * LockState holds static state shared by all screens; it is reset before each test, and its
 * startTime is shifted back to fake time away. Every screen a test builds is kept so that it can
 * be unregistered from the default EventBus afterwards.
 */
package com.prinebex.wealth.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinebex.wealth.AppStartTest;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.*;
import com.prinebex.wealth.backend.StubBackend;
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.utils.*;
import com.prinebex.wealth.web.TabFragment;
import com.vallalor.common.util.Session;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

/**
 * The fixed screen size gives the pattern view a known, nonzero size to divide into cells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LockTest {

    /**
     * Every activity built by a test, so the after-step can unregister each one.
     */
    private final List<Activity> screens = new ArrayList<>();

    @Before
    public void unlocked() {
        // LockState is static and would carry the locked flag and times from one test into the
        // next.
        LockState.reset();
    }

    @After
    public void unregister() {
        for (Activity screen : screens) EventBus.getDefault().unregister(screen);
        // The relogin path posts a sticky login event, which would otherwise still be delivered in
        // later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(screen);
        return screen;
    }

    /** Draws the cells (row * 3 + column) with one finger. */
    private static void draw(LockPatternView v, int... cells) {
        // Cell width and height are a third of the padded drawing area.
        float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f, h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        // Sends one event more than there are cells: the last cell is touched twice, first by a
        // move and then by the lift. An empty cell list throws.
        for (int i = 0; i <= cells.length; i++) {
            // The index is clamped so that the extra final step reuses the last cell for the up
            // event.
            int c = cells[Math.min(i, cells.length - 1)];
            // For example, cells 0, 1, 2 give DOWN on 0, MOVE on 1, MOVE on 2 and UP on 2.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Cell c lies in column c % 3 and row c / 3, and the touch goes to its centre. Cell 4
            // is the middle of the grid.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getPaddingLeft() + w * (c % 3 + .5f), v.getPaddingTop() + h * (c / 3 + .5f), 0));
        }
        // a wrong pattern shows for a second before the view takes a new one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void back(Activity screen) {
        // Sends a full press, down then up, as a real back key would.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The screen started last, if of this type. */
    private static Intent started(Class<?> type) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The component's text ends with the class name and "}". The next start is taken off the
        // queue even when it is of another type.
        return i != null && String.valueOf(i.getComponent()).endsWith(type.getName() + "}") ? i : null;
    }

    /** Leaves the main screen for some seconds (the pause time the app recorded, moved back) and comes back. */
    private static Intent awayFor(ActivityController<WbfMainActivity> main, int seconds) {
        // Pausing records the time left; moving startTime back by the given seconds makes the
        // absence look that long when the screen resumes.
        main.pause();
        // For example, 60 seconds moves it back by 60000 ms.
        LockState.startTime -= seconds * 1000L;
        main.resume();
        // The lock screen's intent is returned when the resume started it, and null otherwise.
        return started(LockActivity.class);
    }

    private ActivityController<WbfMainActivity> loggedInWithLock() throws Exception {
        StubBackend.start();
        ActivityController<WbfMainActivity> main = Robolectric.buildActivity(WbfMainActivity.class).setup();
        screens.add(main.get());
        DataKeeper.setToken(main.get(), "t");
        // Both the stored token and the session token are set, so the app sees a logged-in user
        // with lock "0124".
        Session.setToken("t");
        DataKeeper.setLock(main.get(), "0124");
        return main;
    }

    @Test
    public void setPassSetsUpALockOrFirstVerifiesTheStoredOne() throws Exception {
        WbfMainActivity main = AppStartTest.launch(null);
        screens.add(main);
        TabFragment tab = (TabFragment) main.getCurrentFragment();
        tab.getJsMethod().setPass();
        IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        LockSetupActivity setupScreen = start(LockSetupActivity.class, setup.intent);
        // Setup takes the same four cells twice.
        draw(setupScreen.lockPatternView, 0, 1, 2, 4);
        draw(setupScreen.lockPatternView, 0, 1, 2, 4);
        // The cells are stored as their digits in the order drawn, so 0, 1, 2, 4 becomes "0124".
        assertEquals("0124", DataKeeper.getLock(main));
        assertEquals(Activity.RESULT_OK, shadowOf(setupScreen).getResultCode());
        // Returning the setup result to the main screen makes the tab receive the lock-money mark
        // 1.
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_OK, null);
        idle();
        WebView web = (WebView) tab.getView().findViewById(R.id.webView);
        assertEquals("javascript:window.setLockMoneyMark(1);", shadowOf(web).getLastLoadedUrl());

        // With a lock already stored, setPass first opens the lock screen for verification.
        tab.getJsMethod().setPass();
        IntentForResult verify = shadowOf(main).getNextStartedActivityForResult();
        LockActivity lock = start(LockActivity.class, verify.intent);
        // Back closes a lock screen that was opened for verification, with RESULT_CANCELED.
        back(lock);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
        lock = start(LockActivity.class, verify.intent);
        draw(lock.lockPatternView, 0, 1, 2, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(main).receiveResult(verify.intent, Activity.RESULT_OK, null);
        // Only after a verified pattern is setup opened, with the setup request code.
        assertEquals(AppConstants.REQUEST_SETUP_LOCK, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void setupStoresTwoLikeDrawingsOfFourCellsOrForcesLogin() {
        LockSetupActivity setup = start(LockSetupActivity.class, null);
        TextView hint = (TextView) setup.findViewById(R.id.lock_setup_hint);
        // Three cells are one too few for a pattern.
        draw(setup.lockPatternView, 0, 1, 2);
        assertEquals(setup.getString(R.string.lock_setup_too_short), hint.getText().toString());
        draw(setup.lockPatternView, 0, 1, 2, 4);
        // A second drawing unlike the first is rejected as a mismatch.
        draw(setup.lockPatternView, 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.lock_setup_mismatch), hint.getText().toString());
        // After the mismatch this drawing counts as a fresh first one, so the view only asks for
        // it again and nothing is stored.
        draw(setup.lockPatternView, 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.lock_setup_draw_again), hint.getText().toString());
        assertNull(DataKeeper.getLock(setup));

        // The relogin link opens the login screen and posts a sticky login event with no token.
        setup.findViewById(R.id.lock_setup_relogin).performClick();
        idle();
        assertNotNull(started(LoginActivity.class));
        assertNull(EventBus.getDefault().getStickyEvent(EventLogin.class).getToken());
    }

    @Test
    public void aMinuteAwayOpensTheLockAndTheRightPatternClosesIt() throws Exception {
        ActivityController<WbfMainActivity> main = loggedInWithLock();
        // 59 seconds away is below the one-minute limit, so no lock.
        assertNull(awayFor(main, 59));
        Intent intent = awayFor(main, 60);
        assertNotNull(intent);
        // Once locked, another minute away does not start a second lock screen.
        assertNull(awayFor(main, 60));
        LockActivity lock = start(LockActivity.class, intent);
        // The right pattern closes the lock and clears the locked flag.
        draw(lock.lockPatternView, 0, 1, 2, 4);
        assertTrue(lock.isFinishing());
        assertFalse(LockState.locked);
    }

    @Test
    public void wrongPatternsOfFourCellsCountAndTheFifthLogsOut() throws Exception {
        ActivityController<WbfMainActivity> main = loggedInWithLock();
        LockActivity lock = start(LockActivity.class, awayFor(main, 60));
        back(lock);
        // A lock opened after time away ignores back.
        assertFalse(lock.isFinishing());

        TextView error = (TextView) lock.findViewById(R.id.lock_error);
        // Three cells are too short to count as a wrong attempt, so no error shows.
        draw(lock.lockPatternView, 0, 1, 2);
        assertEquals("", error.getText().toString());
        // Each wrong four-cell pattern shows how many tries are left, from 4 down to 1.
        for (int left = 4; left > 0; left--) {
            draw(lock.lockPatternView, 3, 4, 5, 6);
            assertEquals("密码输入错误，还可输入" + left + "次", error.getText().toString());
        }
        // The fifth wrong pattern logs out: toast, login screen, no session token and no stored
        // lock.
        draw(lock.lockPatternView, 3, 4, 5, 6);
        assertEquals("请重新登陆！", ShadowToast.getTextOfLatestToast());
        assertNotNull(started(LoginActivity.class));
        assertFalse(Session.hasToken());
        assertNull(DataKeeper.getLock(main.get()));

        // after the new login the count starts again
        DataKeeper.setLock(main.get(), "0124");
        // A lock screen built without an intent after the new lock is set.
        lock = start(LockActivity.class, null);
        draw(lock.lockPatternView, 3, 4, 5, 6);
        // The count starts again, so the first wrong pattern leaves 4 tries.
        assertEquals("密码输入错误，还可输入4次", ((TextView) lock.findViewById(R.id.lock_error)).getText().toString());
        assertFalse(lock.isFinishing());
    }
}
