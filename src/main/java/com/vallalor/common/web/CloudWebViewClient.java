/*
 * Tracks page loads for the custom WebView. onPageStarted records the URL and STARTED status and
 * arms a delayed timeout message. onPageFinished, errors, and navigations taken over by the
 * listener cancel that message, and TimeoutCallback, attached to the same Handler, acts on it if
 * it fires. Below KitKat, automatic image loading is turned off at start and turned back on at
 * finish. Every callback also forwards to the widget's listener when one is set.
 */
package com.vallalor.common.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.vallalor.common.R;
import com.vallalor.common.bean.em.WebStatus;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.widget.WebView;

public class CloudWebViewClient extends WebViewClient {

    /**
     * Package-private so TimeoutCallback can read the widget's progress and stop loading.
     */
    WebView webView;// view

    /**web页面加载超时时间*/
    private int timeoutMillis = 30 * 1000;
    /**
     * Message code shared with TimeoutCallback; cancelTimeout removes every pending message
     * carrying it.
     */
    static final int MSG_TIMEOUT = 0X7B;// message timeout

    /**
     * A Handler built without an explicit Looper binds to the constructing thread's Looper, so the
     * client must be created on a thread that has one, such as the main thread.
     */
    Handler timeoutHandler = new Handler(new TimeoutCallback(this));

    public CloudWebViewClient(WebView web) {
        this.webView = web;
    }

    public WebView.WebViewListener listener() {
        return webView.getWebViewListener();
    }

    public int getTimeout() {
        return timeoutMillis;
    }

    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
        AppLogger.log(this, "onPageFinished:" + url);
        // Cancelling first ensures a page that has already finished is never reported as timed out
        // later.
        cancelTimeout();
        webView.setStatus(WebStatus.FINISHED);
        webView.setIsLoadSuccess(true);
        webView.setCurUrl(url);
        // Looks up the title that CloudWebChromeClient cached for this URL and sends it to the
        // listener again.
        String title = webView.getTitls().get(url);
        if (!TextUtils.isEmpty(title)) {
            if (listener() != null)
                listener().onReceivedTitle(title);
        }
        // Re-enables image loading that onPageStarted disabled on versions before KitKat.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        if (listener() != null)
            listener().onPageFinished(url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        handleError(view, errorCode, description, failingUrl);
    }

    private void handleError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        cancelTimeout();
        // Loads an empty HTML document with failingUrl as its base URL in place of the WebView's
        // own error page.
        view.loadDataWithBaseURL(failingUrl, "", "text/html", "utf-8", null);
        if (listener() != null) {
            // Host lookup failures map to the 404 message, while timeout and connect errors both
            // map to the timeout message. Any other code passes the WebView's description through
            // unchanged.
            if (errorCode == ERROR_HOST_LOOKUP) {
                listener().onReceivedError(failingUrl, getString(R.string.vallalor_err_web_404));
            } else if (errorCode == ERROR_TIMEOUT) {
                listener().onReceivedError(failingUrl, getString(R.string.vallalor_err_web_timeout));
            } else if (errorCode == ERROR_CONNECT) {
                listener().onReceivedError(failingUrl, getString(R.string.vallalor_err_web_timeout));
            } else {
                listener().onReceivedError(failingUrl, description);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        AppLogger.log(this, "shouldOverrideUrlLoading:" + url);
        // With no listener the result is false, so the WebView loads the URL itself. A true result
        // means the listener took over, the current load will not finish, and the timer is
        // cancelled.
        boolean result = false;
        if (listener() != null) {
            result = listener().shouldOverrideUrlLoading(url);
        }
        if (result) {
            cancelTimeout();
        }
        return result;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url.contains("127.0.0.1")) {
            return;
        }
        startTimeout(url);
        // True on KitKat and later, false below; onPageFinished sets it back to true.
        webView.getSettings().setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        webView.setUrl(url);
        webView.setStatus(WebStatus.STARTED);
        if (listener() != null)
            listener().onPageStarted(url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        // The listener gets the first chance to supply a response. If it returns null, the default
        // implementation is used and the WebView fetches the URL normally.
        WebResourceResponse response = null;
        if (listener() != null) {
            response = listener().shouldInterceptRequest(view, url);
        }
        if (response == null) {
            response = super.shouldInterceptRequest(view, url);
        } else {
            AppLogger.log(this, "本地数据被加载:" + url);
        }
        return response;
    }

    /**
     * @param url target for loading
     */
    private void startTimeout(final String url) {
        AppLogger.log(this, "启动定时器:" + url);
        // Clearing any earlier timer keeps only one timeout pending, so a redirect from A to B
        // restarts the full period from B.
        cancelTimeout();
        Message timeoutMessage = timeoutHandler.obtainMessage();
        timeoutMessage.what = MSG_TIMEOUT;
        // Carries the URL so TimeoutCallback can report which page timed out.
        timeoutMessage.obj = url;
        timeoutHandler.sendMessageDelayed(timeoutMessage, timeoutMillis);
    }

    final String getString(@StringRes int resid) {
        return webView.getContext().getResources().getString(resid);
    }

    final void cancelTimeout() {
        timeoutHandler.removeMessages(MSG_TIMEOUT);
    }
}
