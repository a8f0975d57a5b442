/*
 * WebView page with pull-to-refresh: it inflates its own layout, wires the swipe layout to the
 * refresh callback after the base setup, and ends the spinner when a page finishes or fails. Its
 * link handling replaces the base version entirely and only looks for a login token in the URL.
 */
package com.prinebex.wealth.web;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.LoginActivity;
import com.prinebex.wealth.widget.layout.ScrollSwipeRefreshLayout;

public class WebFragment extends BaseWebFragment {

    protected ScrollSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.wbf_fragment_web);
    }

    @Override
    public void initViews() {
        super.initViews();
        swipeRefreshLayout = (ScrollSwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
    }

    @Override
    public void initData() {
        // Base setup runs first so the WebView is configured before a swipe can trigger a refresh.
        super.initData();
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setViewGroup(getRootView());
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        boolean consumed = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // For a URL ending ?token=t1&usrmd5=m1 the load is consumed and the host, which must be a
        // LoginActivity here, receives the URL, m1 and t1 before finishing; a URL without a token
        // loads normally.
        String token = uri.getQueryParameter("token");
        String usrmd5 = uri.getQueryParameter("usrmd5");
        if (!TextUtils.isEmpty(token)) {
            consumed = true;
            ((LoginActivity) getActivity()).finishWithLogin(url, usrmd5, token);
            dismiss();
        }
        return consumed;
    }
}
