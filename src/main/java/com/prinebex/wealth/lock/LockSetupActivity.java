/*
 * Screen where a user sets an unlock pattern by drawing it twice on a LockPatternView. Only
 * onPatternDetected acts: it rejects short drawings, keeps the first valid one, and on a matching
 * second stores its digit string through DataKeeper and finishes with RESULT_OK. The relogin
 * button instead sends message 0 to a handler whose callback is LockSetupHandlerCallback.
 */
package com.prinebex.wealth.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * 手势密码设置：同一图案（至少4个点）画两遍，两遍一致时保存并返回RESULT_OK；第二遍不一致则重新设置。
 */
public class LockSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    LockPatternView lockPatternView;
    /** Set to 1 when the user leaves this screen to log in again. */
    int isSetPass = 0;
    private List<LockPatternView.Cell> firstPattern;
    private TextView hintText;
    private TextView reloginButton;

    Handler handler = new Handler(new LockSetupHandlerCallback(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        lockPatternView = findViewById(R.id.lock_setup_pattern);
        lockPatternView.setOnPatternListener(this);
        hintText = findViewById(R.id.lock_setup_hint);
        reloginButton = findViewById(R.id.lock_setup_relogin);
        // The activity itself handles the click in onClick.
        reloginButton.setOnClickListener(this);
    }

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
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A wrong drawing stays on screen in the wrong colour until the next touch clears it.
        if (pattern.size() < 4) {
            // A short drawing leaves firstPattern as it was, so a short second drawing can simply
            // be redrawn.
            hintText.setText(R.string.lock_setup_too_short);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        } else if (firstPattern == null) {
            // The view passes a copy, so clearing the view below does not empty the stored first
            // drawing.
            firstPattern = pattern;
            hintText.setText(R.string.lock_setup_draw_again);
            lockPatternView.clearPattern();
        } else if (pattern.equals(firstPattern)) {
            DataKeeper.setLock(this, LockPatternView.patternToString(pattern));
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // The next valid drawing is then taken as a new first drawing.
            firstPattern = null;
            hintText.setText(R.string.lock_setup_mismatch);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }

    /**
     * Opens LoginActivity and closes this screen.
     */
    final void forceLogin() {
        // Posted sticky, so a subscriber that registers after this call still gets the event.
        EventBus.getDefault().postSticky(new EventLogin());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == reloginButton) {
            handler.sendEmptyMessage(0);
        }
    }
}
