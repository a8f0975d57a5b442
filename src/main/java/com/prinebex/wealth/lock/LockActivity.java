/*
 * Unlocks the app with a saved gesture pattern. onCreate reads the stored pattern; if there is
 * none it finishes at once with RESULT_CANCELED, and otherwise it shows LockPatternView with this
 * class as its listener. onPatternDetected compares each drawn pattern with the stored one. A
 * match resets the shared failure counter and returns RESULT_OK. A miss shows the wrong state,
 * blocks input and posts a delayed message to clearPatternHandler. After five counted misses,
 * forceLogin sends the user to LoginActivity. Each call to finish goes through the override, which
 * clears LockState.locked.
 */
package com.prinebex.wealth.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.BaseActivity;
import com.prinebex.wealth.activity.LoginActivity;
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.utils.DataKeeper;
import com.prinebex.wealth.web.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    LockPatternView lockPatternView;
    /**
     * This counter is static, so failures accumulate across instances of this screen within the
     * process. A correct pattern or a forced login resets it.
     */
    private static int wrongAttempts = 0;
    /**
     * Decoded form of the saved pattern, compared against every detected pattern.
     */
    private List<LockPatternView.Cell> pattern;
    private TextView forgetButton;
    private TextView errorText;
    private TextView titleText;
    /**
     * Comes from the "issetpass" intent extra. It only changes how the back key behaves.
     */
    private boolean isSetPass = false;

    private static final String TAG = "LockActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetPass = getIntent().getBooleanExtra("issetpass", false);
        String storedPattern = DataKeeper.getLock(this);
        // With no saved pattern the layout is never inflated, so the view fields stay null for
        // this instance.
        if (storedPattern == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } else {
            pattern = LockPatternView.stringToPattern(storedPattern);
        }
        setContentView(R.layout.activity_lock);
        lockPatternView = findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        forgetButton = findViewById(R.id.unPass);
        errorText = findViewById(R.id.lock_error);
        titleText = findViewById(R.id.textName);
        String nickName = DataKeeper.getUserName(this);
        if (TextUtils.isEmpty(nickName)) {
            titleText.setText("绘制解锁图案");
        } else {
            titleText.setText(nickName);
        }
        forgetButton.setOnClickListener(new LockClickListener(this));
        //关闭手势回退
        setSwipeBackEnabled(false);
    }

    /**
     * onPatternDetected sends message 100 here 1000 ms after each miss. LockHandlerCallback
     * decides what that message does.
     */
    Handler clearPatternHandler = new Handler(new LockHandlerCallback(this));

    @Override
    public void findViews() {
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public BaseFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void onCommand(int what, Object... params) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is always consumed. It closes the screen, with RESULT_CANCELED,
                // only when isSetPass is true, so otherwise the lock cannot be dismissed with
                // back.
                if (isSetPass) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPatternStart() {
        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d(TAG, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> patternDetected) {
        Log.d(TAG, "onPatternDetected");
        // List.equals compares the cells pairwise in order, so the same cells drawn in a different
        // sequence do not match.
        if (patternDetected != null && patternDetected.equals(pattern)) {
            wrongAttempts = 0;
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.disableInput();
            // Patterns shorter than four cells show the wrong state but do not use up an attempt.
            // For example, after three counted misses the text reads 5 - 3 = 2 tries left.
            if (patternDetected != null && patternDetected.size() >= 4) {
                wrongAttempts += 1;
                // forceLogin resets the counter to 0 before the next line runs, so on that fifth
                // miss the message shows 5 - 0 = 5.
                if (wrongAttempts >= 5) {
                    showToast("请重新登陆！");
                    forceLogin();
                }
                errorText.setText("密码输入错误，还可输入" + (5 - wrongAttempts) + "次");
            }
            clearPatternHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    final void forceLogin() {
        wrongAttempts = 0;
        // The event is posted sticky, so subscribers that register later still receive the latest
        // EventLogin.
        EventBus.getDefault().postSticky(new EventLogin());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // The flag is cleared on every exit, whether the pattern matched, back was pressed or a
        // login was forced.
        LockState.locked = false;
        super.finish();
    }


    @Override
    public void onClick(View v) {

    }
}
