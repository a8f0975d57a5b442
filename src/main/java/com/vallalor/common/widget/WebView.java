/*
 * Configures itself at construction: it adds a 3dp progress bar at the top-left, turns on
 * JavaScript, and hands this view to CloudWebViewClient and CloudWebChromeClient so they can write
 * its status, urls, success flag and titles. The chrome client also holds the pending file-upload
 * callbacks. onActivityResult answers and clears them, so the host activity has to pass its
 * activity results here.
 */
package com.vallalor.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.vallalor.common.bean.em.WebStatus;
import com.vallalor.common.util.DisplayUtil;
import com.vallalor.common.web.CloudWebChromeClient;
import com.vallalor.common.web.CloudWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a thin progress bar along its top edge. It keeps the load status, the url being
 * loaded, the url last finished and the page titles by url, and passes the page events of its
 * clients on to one WebViewListener.
 */
public class WebView extends android.webkit.WebView {

    /**
     * Child view added in init; it is reached through getProgressbar.
     */
    private ProgressBar progressbar;
    /**
     * Kept so that onActivityResult can reach the request code and the upload callbacks.
     */
    private CloudWebChromeClient chromeClient;
    /**
     * Only one listener is held; null until set, and a new one replaces the old.
     */
    private WebViewListener webViewListener;
    /**
     * Null until a client sets it.
     */
    private WebStatus status;
    /** 开始加载的地址 */
    private String url;
    /** 加载完成的地址 */
    private String curUrl;
    private boolean isLoadSuccess;
    /**
     * Titles keyed by url; getTitls hands out this same map, so callers change it directly.
     */
    private Map<String, String> titls = new HashMap<String, String>();

    /**
     * Chains to the two-argument constructor so that init runs once.
     */
    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs after the super constructor, so the settings and the bar exist before any
        // load.
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The horizontal style draws a bar with a progress value instead of a spinner.
        progressbar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout position 0,0 pins the bar to the top-left at full width; DisplayUtil
        // rounds 3dp at density 2.0 to 6px.
        addView(progressbar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dipToPx(getContext(), 3), 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new CloudWebViewClient(this));
        chromeClient = new CloudWebChromeClient(this);
        // The instance set here is the one kept in chromeClient, so onActivityResult reads the
        // callbacks it stored.
        setWebChromeClient(chromeClient);
    }

    /**
     * 文件选择的结果交给等待中的上传回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host can pass every result here.
        if (requestCode != chromeClient.getRequestCode()) {
            return;
        }
        // A cancelled result or a missing intent gives null, which tells the page that no file was
        // chosen.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        ValueCallback<Uri[]> uploadMessageAboveL = chromeClient.getUploadMessageAboveL();
        ValueCallback<Uri> uploadMessage = chromeClient.getUploadMessage();
        // The array callback is tried first, and only one callback is answered per result.
        if (uploadMessageAboveL != null) {
            // One picked file gives a one-element array; a cancel passes null.
            uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            // Cleared after use so that a later result cannot answer the same callback twice.
            chromeClient.setUploadMessageAboveL(null);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            // Cleared for the same reason as the array callback.
            chromeClient.setUploadMessage(null);
        }
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }

    public WebViewListener getWebViewListener() {
        return webViewListener;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public WebStatus getStatus() {
        return status;
    }

    public void setStatus(WebStatus status) {
        this.status = status;
    }

    /**
     * The url of the page last started, kept here so that it can be read off the UI thread too.
     */
    @Override
    public String getUrl() {
        // Returns the stored field, not the engine's url; null until setUrl runs.
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurUrl() {
        return curUrl;
    }

    public void setCurUrl(String curUrl) {
        this.curUrl = curUrl;
    }

    public void setIsLoadSuccess(boolean isLoadSuccess) {
        this.isLoadSuccess = isLoadSuccess;
    }

    public Map<String, String> getTitls() {
        return titls;
    }

    /**
     * 页面事件回调
     */
    public interface WebViewListener {

        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onReceivedError(String failingUrl, String description);

        void onReceivedTitle(String title);

        boolean shouldOverrideUrlLoading(String url);

        WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url);

        boolean onJsAlert(String url, String message, JsResult result);

        boolean onJsConfirm(String url, String message, JsResult result);

        boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result);

        /**
         * Asks the host to start an activity; the host passes the result back through
         * onActivityResult, which acts only on chromeClient's request code.
         */
        void startActivityForResult(Intent intent, int requestCode);
    }
}
