/*
 * Login screen that hosts one WebFragment loaded with the login URL from MenuTabManager, under a
 * title bar with a back button. finishWithLogin loads the login cookie, posts a sticky EventLogin
 * carrying url, usrmd5 and token, and sets RESULT_OK with the starting intent.
 */
package com.prinebex.wealth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallalor.common.net.HttpClient;
import com.prinebex.wealth.R;
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.web.BaseFragment;
import com.prinebex.wealth.web.WebFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    public static final String EXTRA_FROM = "KEY_FROM";
    private WebFragment webFragment;
    private View backButton;
    private TextView titleView;

    /**
     * setContentView here runs findViews and then bindListeners, so backButton exists before
     * its listener is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain btuBack, tvTitle and frameLayout, which findViews and the
        // fragment transaction use.
        setContentView(R.layout.wbf_activity_web);
        webFragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(WebActivity.URL_KEY, MenuTabManager.getLoginUrl());
        webFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, webFragment).commit();
    }

    @Override
    public void findViews() {
        backButton = findViewById(R.id.btuBack);
        titleView = findViewById(R.id.tvTitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView exists only once setContentView has run findViews, so this override needs to
        // be called after that.
        titleView.setText(title);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public BaseFragment getCurrentFragment() {
        // Always the login page, so a successful lock setup reloads JS in it.
        return webFragment;
    }

    @Override
    public void onCommand(int command, Object... params) {
    }

    public void finishWithLogin(String url, String usrmd5, String token) {
        HttpClient.loadLoginCookie(this);
        EventLogin eventLogin = new EventLogin();
        eventLogin.setUrl(url);
        eventLogin.setUsrmd5(usrmd5);
        eventLogin.setToken(token);
        // Posted as sticky, so subscribers that register after this call still receive the event.
        EventBus.getDefault().postSticky(eventLogin);
        // The starting intent is returned as the result data.
        setResult(RESULT_OK, getIntent());
    }
}
