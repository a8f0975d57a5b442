/*
 * Connects Android WebChromeClient callbacks to the custom WebView widget and its listener.
 * Received titles are cached in the widget's title map under the current URL and then forwarded.
 * JS alert, confirm and prompt calls go to the listener when one is set, and page progress drives
 * the widget's progress bar. File chooser requests from the single-Uri openFileChooser overloads
 * and from onShowFileChooser all end in openChooser, which stores the pending callback and asks
 * the listener to start a chooser activity with requestCode. The stored callbacks are exposed
 * through getters and setters to the code that handles that activity result.
 */
package com.vallalor.common.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.vallalor.common.widget.WebView;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;

public class CloudWebChromeClient extends WebChromeClient {

    /**
     * Returned by currentLanguage when the ISO3 language lookup fails.
     */
    protected static final String EMPTY = "";
    /**
     * Default value of requestCode; the result handler can compare against it via getRequestCode.
     */
    protected static final int REQUEST_CODE = 51426;
    protected static final String ENCODING = "UTF-8";

    /**
     * Pending callback for the single-Uri openFileChooser path; openChooser replaces it on every
     * call.
     */
    protected ValueCallback<Uri> uploadMessage;
    protected String acceptType = "*/*";
    protected int requestCode = REQUEST_CODE;
    protected String language;
    /**
     * Pending callback for the Uri-array onShowFileChooser path. Each call site passes null for
     * one of the two callbacks, so after openChooser at most one of them is set.
     */
    protected ValueCallback<Uri[]> uploadMessageAboveL;
    private WebView webView;

    public CloudWebChromeClient(WebView web) {
        this.webView = web;
    }

    public WebView.WebViewListener listener() {
        return webView.getWebViewListener();
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Caching the title under the current URL lets CloudWebViewClient.onPageFinished look it
        // up and send it to the listener again.
        webView.getTitls().put(webView.getUrl(), title);
        if (listener() != null)
            listener().onReceivedTitle(title);
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        if (listener() != null) {
            return listener().onJsAlert(url, message, result);
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
        if (listener() != null) {
            return listener().onJsConfirm(url, message, result);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (listener() != null) {
            return listener().onJsPrompt(view, url, message, defaultValue, result);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        // At 100 the bar is hidden. Below 100 it is made visible again if hidden and then updated,
        // so a progress of 40 shows the bar at 40 and a later 100 hides it.
        if (newProgress >= 100)
            webView.getProgressbar().setVisibility(View.GONE);
        else {
            if (webView.getProgressbar().getVisibility() == View.GONE)
                webView.getProgressbar().setVisibility(View.VISIBLE);
            webView.getProgressbar().setProgress(newProgress);
        }
    }

    /**
     * 打开文件夹
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Delegates to the two-argument overload with a null accept type.
        openFileChooser(uploadMsg, null);
    }

    /**
     * 打开文件夹
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Delegates to the three-argument overload, which passes the single-Uri callback on to
        // openChooser.
        openFileChooser(uploadMsg, acceptType, null);
    }

    /**
     * 打开文件夹
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openChooser(uploadMsg, null);
    }

    /**
     * 打开文件夹
     */
    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that the result will be delivered through
        // filePathCallback.
        openChooser(null, filePathCallback);
        return true;
    }

    /**
     * 打开文件夹
     */
    @SuppressLint("NewApi")
    protected void openChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMessageAboveL) {
        // An earlier pending request is completed with null before it is replaced, so that its
        // callback is still answered once.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }

        uploadMessage = uploadMsg;
        if (this.uploadMessageAboveL != null) {
            this.uploadMessageAboveL.onReceiveValue(null);
        }
        this.uploadMessageAboveL = uploadMessageAboveL;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        // Without a listener, the callbacks are stored but no chooser activity is started.
        if (listener() != null) {
            listener().startActivityForResult(Intent.createChooser(i, chooserTitle()), requestCode);
        }
    }

    /**
     * Lower-casing with Locale.US keeps the result independent of the device locale's case rules.
     * The method returns EMPTY when the locale has no three-letter code.
     */
    protected static String currentLanguage() {
        String current = EMPTY;
        try {
            current = Locale.getDefault().getISO3Language().toLowerCase(Locale.US);
        } catch (MissingResourceException e) {
        }
        return current;
    }

    /**
     * Any exception raised while picking the title leaves the English default in place.
     */
    protected String chooserTitle() {
        String title = "Choose a file";
        try {

            title = language.equals("") ? decode("") : title;
        } catch (Exception e) {

        }
        return title;
    }

    /**
     * Decodes Base64 using the DEFAULT flags and reads the bytes as UTF-8; malformed Base64 raises
     * IllegalArgumentException.
     */
    protected static String decode(String encoded) throws IllegalArgumentException, UnsupportedEncodingException {
        final byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
        return new String(raw, ENCODING);
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return uploadMessageAboveL;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }

}
