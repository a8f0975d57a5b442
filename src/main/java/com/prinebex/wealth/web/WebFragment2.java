/*
 * A web fragment with pull-to-refresh that never loads login URLs. Whether the page requests one
 * or navigate is called with one, it opens LoginActivity for a result instead and passes the login
 * URL's url query parameter as the return target. Links matching a menu tab post EventTab and,
 * inside WebActivity, close this fragment.
 */
package com.prinebex.wealth.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.LoginActivity;
import com.prinebex.wealth.activity.WebActivity;
import com.prinebex.wealth.bean.vo.EventTab;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.utils.AppConstants;
import com.prinebex.wealth.widget.layout.ScrollSwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 遇到登录地址时直接跳转到登陆页面
 */
public class WebFragment2 extends BaseWebFragment {


    /**
     * 下拉刷自定义控件
     */
    protected ScrollSwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.wbf_fragment_web);
    }

    @Override
    public void initViews() {
        super.initViews();
        refreshLayout = (ScrollSwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
    }

    @Override
    public void initData() {
        super.initData();
        refreshLayout.setEnabled(true);
        refreshLayout.setViewGroup(getRootView());
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    void stopRefreshing() {
        // Hides the pull-to-refresh indicator.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Tab links are checked before login URLs, and both are consumed by returning true.
        String tab = MenuTabManager.getInstance().matchLink(url);
        if (!TextUtils.isEmpty(tab)) {
            EventBus.getDefault().post(new EventTab(tab));
            if (getActivity() instanceof WebActivity) {
                dismiss();
            }
            return true;
        }  else if (isLoginUrl(url)) {
            openLogin(url);
            return true;
        } else {
            // Anything else goes to the base handling.
            return super.shouldOverrideUrlLoading(url);
        }
    }

    @Override
    public void navigate(String url) {
        // Also covers calls made in code, so super.navigate never receives a login URL.
        if (isLoginUrl(url)) {
            openLogin(url);
        } else {
            super.navigate(url);
        }
    }

    private void openLogin(String url) {
        Uri uri = Uri.parse(url);
        // The value comes back decoded, so login?url=%2Fhome gives /home; without the parameter
        // the extra is null.
        String from = uri.getQueryParameter("url");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_FROM, from);
        startActivityForResult(intent, AppConstants.REQUEST_LOGIN);
    }
}
