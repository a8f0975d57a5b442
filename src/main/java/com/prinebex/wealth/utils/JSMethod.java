/*
 * Bridges a web page and the app: each @JavascriptInterface method can be called from the page's
 * JavaScript and turns the call into work on the native side. Page navigation and payment go to
 * the PayView listener. App-wide changes such as refresh, tab switch, login and exit are posted on
 * EventBus. Login data is kept in DataKeeper and Session, and phone, SMS, sharing and WeChat
 * actions start intents or dialogs. The activity is taken from the fragment once, at construction,
 * so the fragment must already be attached by then.
 */
package com.prinebex.wealth.utils;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vallalor.common.bean.vo.EventExit;
import com.vallalor.common.bean.vo.ShareMediaItem;
import com.vallalor.common.net.HttpClient;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.util.Session;
import com.vallalor.common.util.StringUtil;
import com.bumptech.glide.Glide;
import com.prinebex.wealth.activity.BaseActivity;
import com.prinebex.wealth.activity.WebActivity;
import com.prinebex.wealth.bean.vo.ChinaPay;
import com.prinebex.wealth.bean.vo.EventLogin;
import com.prinebex.wealth.bean.vo.EventRefresh;
import com.prinebex.wealth.bean.vo.EventTab;
import com.prinebex.wealth.jsbridge.PayView;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.web.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.net.URLDecoder;

public class JSMethod {

    private BaseFragment mFragment;
    private BaseActivity mActivity;
    private PayView mListener;

    public JSMethod(@NonNull BaseFragment fragment, @NonNull PayView listener) {
        mListener = listener;
        mFragment = fragment;
        mActivity = (BaseActivity) fragment.getActivity();
    }

    @JavascriptInterface
    public void clearSession() {
        AppLogger.log(mActivity, "从JS页面调用clearSession函数[clearSession].");
        // The event is posted sticky so that a subscriber registering after this call still
        // receives it.
        EventBus.getDefault().postSticky(new EventLogin());
    }


    /**
     * Pushes native state into the page with up to three script calls. It sends a text change when
     * a session token exists and the stored mobile number unless the current URL carries
     * MBL_FLG=0. It always sends the money-lock flag.
     */
    @JavascriptInterface
    public void loadJs() {
        if (Session.hasToken()) {
            mListener.loadUrl("javascript:window.modifyShouShiTextName();");
        }

        String userMBL = DataKeeper.getUserMobile(mActivity);
        AppLogger.log(mActivity, "手机号码：" + userMBL);
        if (userMBL != null && !"".equals(userMBL) && !mListener.getCurrentUrl().contains("MBL_FLG=0")) {
            mListener.loadUrl("javascript:window.setLoginMBL(" + userMBL + ");");
        }

        String lockMoneyFlag = DataKeeper.getLockMoney(mActivity);
        // A missing or unexpected stored value falls back to "1"; for example, a stored "2" is
        // sent as setLockMoneyMark(1), while "0" passes through unchanged.
        if (lockMoneyFlag == null) {
            lockMoneyFlag = "1";
        } else if (!"0".equals(lockMoneyFlag) && !"1".equals(lockMoneyFlag)) {
            lockMoneyFlag = "1";
        }
        AppLogger.log(mActivity, "金额锁屏标志：" + lockMoneyFlag);
        mListener.loadUrl("javascript:window.setLockMoneyMark(" + lockMoneyFlag + ");");
    }

    /**
     * 从JS页面调用refresh函数
     */
    @JavascriptInterface
    public void refresh(String type, String url, String refresh) {
        AppLogger.log(mActivity, " 从JS页面调用refresh , type=" + type + ",url=" + url + ",refresh=" + refresh);
        if ("1".equals(refresh)) {
            // The refresh event is posted before the URL is handled, and the listener is dismissed
            // last, after loadUrl has routed the request.
            EventBus.getDefault().post(new EventRefresh());
        }
        loadUrl(type, url);
        mListener.dismiss();
    }

    @JavascriptInterface
    public void openChinaPay(String param) {
        AppLogger.log(mActivity, "从JS页面调用openChinaPay\n" + param);
        mListener.openChinaPay(new ChinaPay(param));
    }

    @JavascriptInterface
    public void openChinaUrl(String url) {
        AppLogger.log(mActivity, "从JS页面调用openChinaUrl\n" + url);
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra(WebActivity.OPEN_CHINA_KEY, true);
        intent.putExtra(WebActivity.URL_KEY, url);
        // Started through the fragment so that the REQUEST_PAY result comes back to the fragment's
        // onActivityResult.
        mFragment.startActivityForResult(intent, AppConstants.REQUEST_PAY);
    }

    /**
     * 从JS页面调用loadUrl函数 根据 type 加载新链接
     *
     * @param type ＝0 本页打开（替换）＝1 本页刷新＝3 新页面打开＝5 tab切换
     */
    @JavascriptInterface
    public void loadUrl(String type, String url) {
        AppLogger.log(mActivity, "从JS页面调用loadUrl函数[loadUrl].    url=" + url + "    type=" + type);
        // An empty URL is ignored for every type, including type 1, which refreshes without using
        // the URL.
        if (!TextUtils.isEmpty(url)) {
            if ("0".equals(type)) {//本页打开（替换）
                mListener.loadUrl(url);
            } else if ("1".equals(type)) {//本页刷新
                mListener.refresh();
            } else if ("3".equals(type)) {//新页面打开
                mListener.navigate(url);
            } else if ("4".equals(type)) {
                mListener.loadUrl(url);
            } else if ("5".equals(type)) {//tab切换
                // A URL that matches no tab falls back to opening a new page as type 3. A match
                // posts the tab event with both the full URL and the matched link, then an exit
                // event aimed at WebActivity.
                String tabLink = MenuTabManager.getInstance().matchLink(url);
                if (TextUtils.isEmpty(tabLink)) {
                    loadUrl("3", url);
                } else {
                    EventExit ee = new EventExit();
                    ee.setActivityClass(WebActivity.class);
                    EventBus.getDefault().post(new EventTab(url, tabLink));
                    EventBus.getDefault().post(ee);
                }
            }
        }
    }

    /**
     * 从JS页面调用islogin函数
     */
    @JavascriptInterface
    public void islogin(String islogin, String username, String token, String mobile) {
        AppLogger.log(mActivity, "从JS页面调用islogin函数[islogin].    res=" + islogin + "    user=" + username);
        // Only "1" stores login data and only "0" clears it; any other value changes nothing. The
        // name and token arrive URL-encoded and are decoded before storing, while the mobile is
        // stored as received.
        if ("1".equals(islogin)) {
            HttpClient.loadLoginCookie(mActivity);
            username = URLDecoder.decode(username);
            DataKeeper.setUserName(mActivity, username);
            DataKeeper.setUserMobile(mActivity, mobile);
            String decodedToken = URLDecoder.decode(token);
            DataKeeper.setToken(mActivity, decodedToken);
            // The token goes to both persistent storage and the in-memory Session, so current
            // requests and later launches both see it.
            Session.setToken(decodedToken);
            DataKeeper.setUserId(mActivity, URLDecoder.decode(token));
        } else if ("0".equals(islogin)) {
            Session.clear();
            DataKeeper.clearAll(mActivity);
        }
    }

    /**
     * 从JS页面调用close函数
     * window.wealth.close();
     */
    @JavascriptInterface
    public void close() {
        AppLogger.log("从JS页面调用close函数[close]. window.wealth.close()");
        mActivity.finish();
    }

    /**
     * 从页面上拨打电话
     *
     * @param phone 电话号码
     */
    @JavascriptInterface
    public void call(String phone) {
        int callPermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE);
        // Nothing happens when the number is empty or CALL_PHONE has not been granted; the
        // permission is checked here but never requested.
        if (!TextUtils.isEmpty(phone) && callPermission == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            mFragment.startActivity(intent);
        }
    }

    /**
     * 从页面上发送短信
     *
     * @param phone   号码
     * @param content 内容
     */
    @JavascriptInterface
    public void sendSms(String phone, String content) {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(content)) {
            Uri uri = Uri.parse("smsto:" + phone);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // Both number and text are required; the SMS app opens with the text prefilled, and
            // the user still has to send it.
            intent.putExtra("sms_body", content);
            mFragment.startActivity(intent);
        }
    }

    /**
     * 前端选择导航栏
     *
     * @param index 底部菜单的索引
     */
    @JavascriptInterface
    public void selectFootBar(String index) {
        // An out-of-range index gives a null link from getLinkAt, and the tab event is still
        // posted with that null.
        String tabLink = MenuTabManager.getInstance().getLinkAt(StringUtil.toNumber(index).intValue());
        EventBus.getDefault().post(new EventTab(tabLink));
    }

    /**
     * 前端调用分享出去
     */
    @JavascriptInterface
    public void shareActivityTo() {
        ShareMediaItem media = new ShareMediaItem();
        mActivity.showShareDialog(media);
    }

    /**
     * 前端调用分享出去
     */
    @JavascriptInterface
    public void shareToAll(String title, String content, String url, String imageUrl) {
        AppLogger.log("分享" + title + content + url + imageUrl);
        ShareMediaItem media = new ShareMediaItem();
        media.setUrl(url);
        media.setTitle(title);
        media.setContent(content);
        media.setPicUrl(imageUrl);
        mActivity.showShareDialog(media);
    }

    /**
     * 从JS页面调用setPass函数
     */
    @JavascriptInterface
    public void setPass() {
        mActivity.verifyLock();
    }

    @JavascriptInterface
    public void downLoadApp() {
        VersionChecker versionChecker = new VersionChecker(mActivity);
        versionChecker.checkVersion();
    }

    @JavascriptInterface
    public void openWeixin(String weixin) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Targets WeChat's entry activity explicitly. If the launch throws, the clipboard step
            // is skipped and the failure toast is shown instead.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity");
            intent.setData(Uri.parse("weixin://dl/recommendation"));
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.setComponent(cmp);
            mActivity.startActivity(intent);

            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(weixin.trim());
            mActivity.showToast("公众号已复制");
        } catch (Exception e) {
            mActivity.showToast("唤起微信失败，请手动打开");
        }
    }

    @JavascriptInterface
    public void rightButton(String title, String icon, String callBack) {
        if (TextUtils.isEmpty(callBack)) {
            mActivity.sendCommand(AppConstants.CMD_HIDE_HEAD_BUTTON);
        } else {
            // Example: callBack "onShare" becomes "javascript:(function(){onShare();})()", which
            // is handed to the header button command. A non-empty icon selects the image button;
            // otherwise the title is shown as a text button.
            String jsCallBack = "javascript:(function(){" + callBack + "();})()";
            if (!TextUtils.isEmpty(icon)) {
                mActivity.sendCommand(AppConstants.CMD_SHOW_IMAGE_BUTTON, icon, jsCallBack);
            } else {
                mActivity.sendCommand(AppConstants.CMD_SHOW_TEXT_BUTTON, title, jsCallBack);
            }
        }
    }

    /**
     * 从JS页面调用clearCache函数
     */
    @JavascriptInterface
    public void clearCache() {
        mListener.clearWebCache();
        // Glide requires clearDiskCache to run off the main thread, and JavaScript interface calls
        // arrive on a WebView background thread, so it is called directly here.
        Glide.get(mActivity).clearDiskCache();
    }
}
