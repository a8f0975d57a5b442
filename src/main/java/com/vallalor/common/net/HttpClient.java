/*
 * Sends synchronous HTTP requests over HttpURLConnection and shares one session cookie across all
 * instances and the WebView. Each constructor installs a delegating hostname verifier, restores
 * the static cookie from SharedPreferences and syncs it into the WebView. Each request attaches
 * that cookie, writes an optional body, reads the response in the instance charset and always
 * disconnects at the end. cancel() may come from another thread: it sets a volatile flag that is
 * checked between steps and closes the live connection.
 */
package com.vallalor.common.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.vallalor.common.util.AppLogger;
import com.vallalor.common.util.DeviceInfo;
import com.vallalor.common.util.NetUtils;
import com.vallalor.common.util.Session;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络请求处理类。
 */
public class HttpClient {
    private static final AtomicInteger requestCounter = new AtomicInteger();  //静态变量，用于标识每次网络请求
    /**
     * Volatile so that cancel() on another thread sees the connection opened by the requesting
     * thread.
     */
    private volatile HttpURLConnection connection;   //连接引用

    private int connectTimeout = 30000;     //连接时间限定
    private int readTimeout = 30000;        //读取时间限定
    private volatile boolean cancelled = false;      //请求是否已被取消
    private Proxy proxy = null;

    private Context context;

    public String charset = "UTF-8";        //charset


    /**
     * 构造函数
     */
    public HttpClient(Context context) {
        this.context = context;
        installHostnameVerifier();
        restoreCookie(context);                //恢复Cookie
    }

    /**
     * 构造函数, 指定codePage
     */
    public HttpClient(Context context, String charset) {
        this.context = context;
        this.charset = charset;
        installHostnameVerifier();
        restoreCookie(context);
    }

    /**
     * 由于该类的请求过程，是一个同步请求过程，而每一次网络请求都是一个新的实例。因此，我们只需要简单维护当前请求的网络连接引用，即可在请求即将被取消时，及时关闭连接。
     * 这样做有两个正面作用：
     * 1. 请求被阻断在网络请求之前，停止当前的请求过程；
     * 2. 已被请求的数据可得到回收，提升网络性能；
     */
    public void cancel() {
        cancelled = true;                       //我们维护一个标志位，防止因请求时机问题，被阻断在connection之前
        try {
            // Any exception from disconnect is printed and swallowed, so cancel() never throws to
            // its caller.
            if (connection != null) {
                connection.disconnect();        //这里阻断请求
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook that runs at the start of every doRequest, before the connection opens; it is empty
     * here, so subclasses can override it.
     */
    public void prepare() {
    }

    /**
     * 该函数封装了较为普通的connection相关配置项
     *
     * @param url url地址
     */
    private void openConnection(URL url, int reqid) throws Exception {
        if (this.proxy != null)
            connection = (HttpURLConnection) url.openConnection(this.proxy);
        else
            connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);     //设置连接时间
        connection.setReadTimeout(readTimeout);
        connection.setDoInput(true);

        // Sends the shared session cookie as a raw Cookie header, e.g. "WOWEALTH_JSESSIONID=ab12";
        // no header is added while the cookie is null or empty.
        if (!TextUtils.isEmpty(sessionCookie)) {
            connection.setRequestProperty("Cookie", sessionCookie);
            AppLogger.log(this, "设置Cookie[" + reqid + "]");
        }
    }

    /**
     * Static, so every instance and the WebView sync share one name=value string; loadLoginCookie
     * or restoreCookie set it and clearCookies clears it.
     */
    private static String sessionCookie;

    //将sessionCookie同步到WebView中服务地址对应的Cookie
    public static synchronized void syncCookie(Context context) {
        syncCookieForUrl(context, DeviceInfo.getServerUrl());
    }

    //清空WebView的Cookie以及保存的sessionCookie
    public synchronized static void clearCookies(Context context) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Clears the WebView cookies first; exceptions are ignored so that the saved copy and
            // the static field below are still cleared.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception ignored) {   //不传递异常，否则影响业务逻辑代码

        }
        saveCookie(context, null);
        sessionCookie = null;
    }

    /**
     * Sync WebView cookie for url
     */
    public synchronized static void syncCookieForUrl(Context context, String url) {
        try {
            // Writes only when the URL belongs to the server, a session cookie exists and the
            // session has a token; otherwise the WebView is left untouched.
            if (DeviceInfo.isServerUrl(url)
                    && !TextUtils.isEmpty(sessionCookie)
                    && Session.hasToken()) {
                CookieManager cookieManager = CookieManager.getInstance();
                String oldCookie = cookieManager.getCookie(url);

                if (oldCookie == null
                        || !oldCookie.contains(sessionCookie)) {
                    CookieSyncManager.createInstance(context);
                    AppLogger.log(context, "Nat: webView.syncCookie.url:" + url);
                    AppLogger.log(context, "Nat: webView.syncCookieOutter." +
                            "oldCookie");
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setCookie(url, sessionCookie);
                    CookieSyncManager.getInstance().sync();
                    AppLogger.log(context, "Nat: webView.syncCookie.newCookie");
                }
            }
        } catch (Exception ex) {
            AppLogger.log(context, "Nat: webView.syncCookie.faile:"
                    + ex.getMessage());
        }
    }

    /**
     * Pulls the session id out of the WebView cookie for the server URL, makes it the shared
     * session cookie and persists it for later launches.
     */
    public synchronized static void loadLoginCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        String loginCookie = cookieManager.getCookie(DeviceInfo.getServerUrl());
        // Matches the name followed by letters, digits, underscores, hyphens or CJK characters, so
        // the match stops at the ";" that ends the cookie.
        String reg = "(WOWEALTH_JSESSIONID=)[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+";
        if (loginCookie != null
                && loginCookie.contains("WOWEALTH_JSESSIONID")) {
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(loginCookie);
            if (m.find()) {
                // group(0) keeps the name prefix: from "a=1; WOWEALTH_JSESSIONID=ab-12; b=2" it
                // yields "WOWEALTH_JSESSIONID=ab-12", which is ready to send as a Cookie header.
                sessionCookie = m.group(0);
                saveCookie(context, sessionCookie);
                AppLogger.log(context, "Nat:loginCookie");
            }
        }
    }

    public synchronized static void saveCookie(Context context, String cookie) {
        AppLogger.log("得到的Cookie");
        SharedPreferences preferences = context.getSharedPreferences(DeviceInfo
                .getPrefsName(context), Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("COOKIE", cookie);
        editor.apply();
    }

    //从SharedPreferences中恢复sessionCookie，与其他静态方法同用类锁
    private static synchronized void restoreCookie(Context context) {
        if (TextUtils.isEmpty(sessionCookie)) {
            SharedPreferences preferences = context.getSharedPreferences(DeviceInfo.getPrefsName(context),
                    Context.MODE_APPEND);
            sessionCookie = preferences.getString("COOKIE", null);
        }
        if (!TextUtils.isEmpty(sessionCookie)) {
            // Each new HttpClient pushes the cookie into the WebView again; syncCookieForUrl skips
            // the write when the WebView already holds it.
            syncCookie(context);
        }
    }

    /**
     * 安装使用系统校验规则的主机名校验器
     */
    private void installHostnameVerifier() {
        // Replaces the process-wide default verifier on every construction; each wrapper delegates
        // to the verifier that was captured when SystemHostnameVerifier was first loaded.
        HttpsURLConnection.setDefaultHostnameVerifier(new SystemHostnameVerifier(this));
    }

    public String post(String content, String url) {
        Map<String, String> properties = new HashMap<>();
        properties.put("Content-type", "application/x-www-form-urlencoded;charset=" + charset);
        return doRequest(content, url, properties);
    }

    public String postWithCharset(String content, String url, String charset) {
        Map<String, String> properties = new HashMap<>();
        properties.put("Content-type", "application/x-www-form-urlencoded;charset=" + charset);
        // Storing the charset makes it stick for this instance: doRequest encodes the body and
        // decodes the response with it.
        this.charset = charset;
        return doRequest(content, url, properties);
    }

    //synchronized关键字锁，同一实例的请求串行执行。
    //出现异常或请求被取消时返回null

    private synchronized String doRequest(String content, String urlString, Map<String, String> properties) {
        String response = null;

        //唯一标识，便于跟踪信息
        int reqid = requestCounter.getAndIncrement();
        prepare();
        try {
            AppLogger.log(this, "请求服务地址[" + reqid + "]:" + urlString);   //打印出服务地址
            URL url = new URL(urlString);
            openConnection(url, reqid);

            if (properties != null)                             //属性施加到Connection上
                for (String key : properties.keySet())
                    connection.addRequestProperty(key, properties.get(key));

            // A null body sends no payload, and only the Content-type header is set. The flag
            // check stops the write if cancel() ran before this point.
            if (!cancelled && content != null) {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(content.getBytes(this.charset));
                outputStream.flush();

                AppLogger.log(this, "请求原始参数[" + reqid + "]:" + content);
            }

            //开始读Buffer
            if (!cancelled) {
                InputStream inputStream = connection.getInputStream();
                response = new String(NetUtils.readBytes(inputStream), this.charset);
            }


            // A cancel that arrives while the response is being read still discards the text read
            // so far.
            if (cancelled) {
                response = null;
            }

            AppLogger.log(this, "回应原始数据[" + reqid + "]:" + response);
        } catch (Exception e) {
            // Errors such as a bad URL, a timeout or an HTTP error status thrown by getInputStream
            // are only printed, and the method then returns null.
            e.printStackTrace();
        } finally {
            // Disconnects after every request, on success or failure; this also sets the cancelled
            // flag, which stays set on this instance.
            cancel();
        }
        return response;
    }

}
