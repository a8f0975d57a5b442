/*
 * Hosts the app's WebView page and connects it to native screens. onCreate reads the start URL,
 * auto-load and payment-mode flags from the arguments; initData configures storage and caching,
 * exposes a JSMethod object to page scripts as "wealth" and loads the URL. Later loads go through
 * loadUrl or refresh, which post a LOAD_URL command so BaseFragment's handler loads on the main
 * thread and hides the loading overlay. WebView callbacks turn page dialogs into native ones,
 * route special schemes to other activities, show the error view on failures, and feed login and
 * payment results back to the page.
 */
package com.prinebex.wealth.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.lanvilio.chinapay.util.Utils;
import com.vallalor.common.bean.em.WebStatus;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.widget.WebView;
import com.prinebex.wealth.R;
import com.prinebex.wealth.activity.LoginActivity;
import com.prinebex.wealth.activity.WbfMainActivity;
import com.prinebex.wealth.activity.WebActivity;
import com.prinebex.wealth.bean.vo.ChinaPay;
import com.prinebex.wealth.bean.vo.EventTab;
import com.prinebex.wealth.jsbridge.PayView;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.utils.AppConstants;
import com.prinebex.wealth.utils.JSMethod;
import com.prinebex.wealth.utils.StaticAssetLoader;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseWebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, WebView.WebViewListener, PayView {

    /**
     * Set in initViews; null before the layout is inflated, which getWebStatus, getCurrentUrl,
     * loadUrl and refresh check for.
     */
    protected WebView webView;
    protected boolean autoLoad;
    protected String url = "www.google.com";
    /**
     * When true, goBack ignores page history; set from the arguments or once a payment page
     * finishes loading.
     */
    protected boolean chinaPayMode;
    private StaticAssetLoader resourceInterceptor;
    private JSMethod jsMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(WebActivity.URL_KEY);
            // With arguments but no flag, autoLoad defaults to true; with no arguments at all it
            // keeps its false field default and url keeps its initial value.
            autoLoad = getArguments().getBoolean(WebActivity.AUTO_KEY, true);
            chinaPayMode = getArguments().getBoolean(WebActivity.OPEN_CHINA_KEY, false);
        }
        resourceInterceptor = new StaticAssetLoader(getActivity());
    }

    @Override
    public void onReceivedTitle(String title) {
        // Empty titles are skipped, and so are titles arriving after the fragment has left its
        // activity.
        if (!TextUtils.isEmpty(title) && getActivity() != null) {
            setPageTitle(title);
        }
    }

    public void setPageTitle(CharSequence title) {
        getActivity().setTitle(title);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        boolean consumed = false;
        if (TextUtils.isEmpty(url) && !isVisible()) {
            return false;
        }
        // Each special scheme is consumed even when starting the activity fails, so the WebView
        // never tries to load it itself; other schemes return false and load normally.
        Uri uri = Uri.parse(url);
        if ("wobaifu".equals(uri.getScheme())) {
            consumed = true;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Restricted to this app's package, so these links open a screen inside the app.
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            } catch (Exception ignore) {
            }
        } else if ("tel".equals(uri.getScheme())) {
            consumed = true;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignore) {
            }
        } else if ("alipays".equals(uri.getScheme()) || "intent".equals(uri.getScheme())) {
            consumed = true;
            try {
                // intent: URLs are parsed into full intents; BROWSABLE limits the target to
                // activities that accept links from a browser.
                Intent intent = "intent".equals(uri.getScheme())
                        ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            } catch (Exception ignore) {
            }
        }
        return consumed;
    }

    @Override
    public void onPageFinished(String url) {
        stopRefreshing();
        // On the payment host the fragment switches to payment mode and hides the page's first
        // header element by script.
        if (!TextUtils.isEmpty(url) && url.contains("yintong.com.cn")) {
            chinaPayMode = true;
            // 隐藏支付页面的Header
            loadUrl("javascript:(function(){document.getElementsByClassName('header')[0].style.display='none';})()");
        }
    }

    @Override
    public void onReceivedError(String failingUrl, String description) {
        AppLogger.log(this, description + failingUrl);
        // The stop is queued as a command so it runs on the main thread; the error view's retry
        // button calls onRefresh.
        sendMessageWithArgs(AppConstants.STOP_REFRESH);
        showError(description, new RefreshClickListener(this));
    }

    @Override
    public void onPageStarted(String url, Bitmap icon) {
    }

    @Override
    public boolean onJsAlert(String url, String message, JsResult result) {
        // Returning true means the app owns this alert, so the JsResult must be settled by the
        // button listener; the dialog cannot be cancelled, leaving the button as the only way out.
        new AlertDialogWrapper.Builder(getActivity())
                .setTitle(R.string.wbf_alert_title)
                .setMessage(message)
                .autoDismiss(false)
                .setCancelable(false)
                .setPositiveButton(R.string.wbf_button_ok, new JsAlertListener(this, result))
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(String url, String message, JsResult result) {
        // The two buttons settle the same JsResult with cancel and confirm, which the page sees as
        // false and true.
        new AlertDialogWrapper.Builder(getActivity())
                .setTitle(R.string.wbf_alert_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.wbf_button_cancel, new JsCancelListener(this, result))
                .setPositiveButton(R.string.wbf_button_confirm, new JsConfirmListener(this, result))
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // The typed text becomes the prompt's return value; defaultValue pre-fills the field.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.wbf_alert_title_input)
                .content(message)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.wbf_button_confirm)
                .autoDismiss(false)
                .input(getActivity().getString(R.string.wbf_input_hint_default), defaultValue, new JsPromptListener(this, result))
                .show();
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        // Whatever the asset loader builds is handed to the WebView; by the WebView contract a
        // null response lets the request go to the network.
        return resourceInterceptor.buildResponse(url);
    }

    public boolean isLoginUrl(String url) {
        // Matches by substring anywhere in the URL, so a query parameter holding one of these
        // paths also counts.
        return !TextUtils.isEmpty(url) &&
                (url.contains("/rest/login") || url.contains("/wc/mblNoLogin") ||
                        url.contains("/wc/smsLogin") || url.contains("/wc/forgetLoginPass"));
    }

    public WebStatus getWebStatus() {
        return webView == null ? WebStatus.STARTED : webView.getStatus();
    }

    public boolean goBack() {
        // Returns false in payment mode or on the first page, so the caller handles back itself.
        if (!chinaPayMode && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void handleCustomMessage(int command, Object... params) {
        if (command == AppConstants.STOP_REFRESH) {
            stopRefreshing();
        } else if (command == AppConstants.LOAD_URL) {
            // params[0] is the URL posted by loadUrl or refresh; the loading overlay is hidden
            // right after the load starts.
            webView.loadUrl(String.valueOf(params[0]));
            hideLoading();
        } else if (command == AppConstants.CLEAR_CACHE) {
            // true also removes cached files on disk; Glide's memory cache is cleared too, on the
            // main thread as Glide requires.
            webView.clearCache(true);
            Glide.get(getContext()).clearMemory();
            Toast.makeText(getContext(), "缓存被清理", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initViews() {
        webView = (WebView) findView(R.id.webView);
    }

    @Override
    public void initData() {
        webView.setWebViewListener(this);
        jsMethod = new JSMethod(this, this);
        webView.addJavascriptInterface(jsMethod, "wealth");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // getDir creates private app directories, so web storage and app cache stay inside the
        // app's data folder.
        String path = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(path);
        webView.getSettings().setAppCacheEnabled(true);
        String cacheDirPath = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        // Loads directly since the handler already exists here; with autoLoad false the page waits
        // for a later loadUrl.
        if (autoLoad) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
    }

    abstract void stopRefreshing();

    /**
     * 刷新页面时不使用缓存
     */
    @Override
    public void onRefresh() {
        // Once switched, cache mode stays LOAD_NO_CACHE for every later load in this WebView, not
        // only this refresh.
        if (webView != null && webView.getSettings().getCacheMode() != WebSettings.LOAD_NO_CACHE) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        refresh();
    }

    /**
     * 重新加载初始地址
     */
    public void reloadUrl() {
        loadUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 重新加载当前页面
     */
    @Override
    public void refresh() {
        if (webView != null) {
            // Reloads the WebView's current page rather than the starting URL that reloadUrl uses.
            sendMessageWithArgs(AppConstants.LOAD_URL, webView.getCurUrl());
        }
    }

    @Override
    public void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        sendMessageWithArgs(AppConstants.LOAD_URL, url);
    }

    @Override
    public void navigate(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Login paths open the native login screen; any other URL opens in a new WebActivity,
            // not in this page.
            if (url.contains("/rest/login")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.URL_KEY, url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void dismiss() {
        getActivity().finish();
    }

    @Override
    public String getCurrentUrl() {
        return webView == null ? "" : webView.getUrl();
    }

    @Override
    public void clearWebCache() {
        sendMessageWithArgs(AppConstants.CLEAR_CACHE);
    }

    /**
     * 启动ChinaPay支付
     */
    @Override
    public void openChinaPay(ChinaPay payOrder) {
        String order = Utils.removeLineBreaks(payOrder.getOrder());
        AppLogger.log("ChinaPay", order);
        Utils.startPay(getActivity(), order);
    }

    /**
     * 向页面回调，返回结果
     *
     * @param code 状态码
     */
    public void callbackSuccess(String code) {
        // 转义后再拼入脚本字符串
        String safeCode = code == null ? null : code.replace("\\", "\\\\").replace("'", "\\'");
        loadUrl("javascript:window.MyCallBack.success('" + safeCode + "');");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConstants.REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (getActivity() instanceof WbfMainActivity) {
                    // A cancelled login inside the main activity switches to the first menu tab;
                    // other hosts finish the activity.
                    EventBus.getDefault().post(new EventTab(MenuTabManager.getInstance().getLinkAt(0)));
                } else {
                    getActivity().finish();
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String url = data.getStringExtra(LoginActivity.EXTRA_FROM);
                    // After a successful login only a WebActivity host loads the URL returned in
                    // EXTRA_FROM.
                    if (getActivity() instanceof WebActivity && !TextUtils.isEmpty(url)) {
                        loadUrl(url);
                    }
                }
            }
        } else if (requestCode == AppConstants.REQUEST_PAY) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled payment activity still reports code 0000 to the page through
                // callbackSuccess.
                callbackSuccess("0000");
            }
        } else {
            // Other request codes reach the WebView before the default fragment handling.
            webView.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public JSMethod getJsMethod() {
        return jsMethod;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 银联支付完成
        if (!TextUtils.isEmpty(Utils.getPayResult())) {
            AppLogger.log("ChinaPay", "Utils.getPayResult()=" + Utils.getPayResult());
            callbackSuccess(Utils.getPayResult());
            Utils.payResultXml = "";
        }
    }

    public void stopLoading() {
        webView.stopLoading();
    }
}
