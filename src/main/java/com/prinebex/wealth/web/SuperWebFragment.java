/*
 * A web page fragment placed inside a ChromeLikeSwipeLayout, with swipe item picks and swipe
 * progress handled by SwipeItemListener and SwipeStateListener. Every URL the page requests or is
 * sent to is checked. A login URL sets a flag that blocks back navigation. A URL carrying token
 * and usrmd5 becomes a sticky login event. A URL matching a menu tab switches tabs instead of
 * loading.
 */
package com.prinebex.wealth.web;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalor.common.net.HttpClient;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.WebActivity;
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.bean.vo.EventTab;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.utils.AppConstants;
import com.opensource.asha.ChromeLikeSwipeLayout;

import org.greenrobot.eventbus.EventBus;

public class SuperWebFragment extends BaseWebFragment {


    /**
     * Must be found in initViews before initData attaches the two listeners to it.
     */
    protected ChromeLikeSwipeLayout swipeLayout;
    //是否已打开过登录地址

    private boolean loginPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.wbf_fragment_superweb);
    }

    @Override
    public void initViews() {
        super.initViews();
        swipeLayout = (ChromeLikeSwipeLayout) findView(R.id.chrome_like_swipe_layout);
    }

    @Override
    public void initData() {
        super.initData();
        swipeLayout.setOnItemSelectedListener(new SwipeItemListener(this));
        swipeLayout.addOnSwipeStateListener(new SwipeStateListener(this));

    }

    @Override
    public void refresh() {
        if (webView != null) {
            // Reloads the page currently shown, via a message delivered 300 ms later.
            sendDelayedArgs(300, AppConstants.LOAD_URL, webView.getCurUrl());
        }
    }

    @Override
    void stopRefreshing() {
    }
    @Override
    public boolean shouldOverrideUrlLoading(String url) {


        // Only sets the flag; the URL still goes on to the token and tab checks below.
        if(isLoginUrl(url)){
            loginPending = true;
        }

        // Plain substring test, so a query such as ?token=abc&usrmd5=def matches, and so does the
        // word token anywhere else in the URL.
        if (url.contains("token") && url.contains("usrmd5")) {
            handleLoginCallback(url);
        }

        // A tab match posts EventTab, closes this fragment only inside WebActivity, and returns
        // true so the WebView does not load the URL.
        String tab = MenuTabManager.getInstance().matchLink(url);
        if (!TextUtils.isEmpty(tab)) {
            EventBus.getDefault().post(new EventTab(tab));
            if (getActivity() instanceof WebActivity) {
                dismiss();
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(url);
        }
    }

    @Override
    public void navigate(String url) {
        super.navigate(url);
        if(isLoginUrl(url)){
            loginPending = true;
        }
    }


    @Override
    public boolean goBack() {
        // Short-circuits: while loginPending is set, super.goBack is never called.
        return !loginPending && super.goBack();
    }

    /**
     * 从Web返回的 token, md5 进行处理
     */
    private void handleLoginCallback(String webLoginUrl) {
        // getQueryParameter gives null for an absent key, so token or usrmd5 may be null. The
        // cookie load runs before the event is posted, and postSticky keeps the event for
        // subscribers that register later.
        Uri uri = Uri.parse(webLoginUrl);
        String token = uri.getQueryParameter("token");
        String usrmd5 = uri.getQueryParameter("usrmd5");
        HttpClient.loadLoginCookie(getContext());
        EventLogin event = new EventLogin();
        event.setUrl(webLoginUrl);
        event.setUsrmd5(usrmd5);
        event.setToken(token);
        EventBus.getDefault().postSticky(event);
    }
}
