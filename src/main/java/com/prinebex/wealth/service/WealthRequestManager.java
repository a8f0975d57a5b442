/*
 * Maps each request key to its server URL and parses the matching JSON response into the right
 * BaseResp subclass for the common ApiService. getBaseUrl puts a path segment chosen by key group
 * after DeviceInfo.getServerUrl(). parseResponse(key, response) picks a response class by the same
 * keys and falls back to plain BaseResp. The private overload never returns null: a null or
 * unparsable response yields an empty instance of that class, so callers always get a response
 * tagged with its key. create() only constructs an instance.
 */
package com.prinebex.wealth.service;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.net.ApiService;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.util.DeviceInfo;
import com.prinebex.wealth.bean.resp.CheckVersionResp;
import com.prinebex.wealth.bean.resp.MenuTabResp;
import com.prinebex.wealth.bean.resp.PromotionChannelsResp;
import com.prinebex.wealth.bean.resp.QryJpushNumResp;
import com.prinebex.wealth.bean.resp.UserInfoResp;
import com.prinebex.wealth.bean.resp.WalletResp;

public class WealthRequestManager extends ApiService {

    /**
     * 检查最新版本
     */
    public static final String CHECK_VERSION = "checkVersion";

    /**
     * 获取用户信息
     */
    public static final String GET_USER_INFO = "getUserInfo";

    /**
     * 获取推广渠道
     */
    public static final String PROMOTION_CHANNELS = "promotion_channels";

    /**
     * 查询推送消息数量
     */
    public static final String QRY_JPUSH_NUM = "qryJpushNum";

    /**
     * 绑定极光注册ID
     */
    public static final String USER_BIND_REGIST_ID = "userBindRegistID";

    public static final String TAB_DATA = "tabData";
    public static final String FIXED_ORG_ASSETS = "fixedOrgAssets";
    public static final String CUR_ORG_ASSETS = "curOrgAssets";
    public static final String FUND_ORG_ASSETS = "fundOrgAssets";
    public static final String BANK_ORG_ASSETS = "bankOrgAssets";

    public static void create() {
        new WealthRequestManager();
    }

    @Override
    public String getBaseUrl(String key) {
        // For example, CHECK_VERSION gives the server URL plus "common/checkVersion", and the tab
        // key and the four asset keys all go under rest/. The first two tests accept a null key,
        // but from PROMOTION_CHANNELS on key.equals is called, so a null key throws
        // NullPointerException.
        if (CHECK_VERSION.equals(key))
            return DeviceInfo.getServerUrl() + "common/" + key;
        else if (GET_USER_INFO.equals(key))
            return DeviceInfo.getServerUrl() + "wc/" + key;
        else if (key.equals(PROMOTION_CHANNELS))
            return DeviceInfo.getServerUrl() + "gift/" + key;
        else if (key.equals(QRY_JPUSH_NUM))
            return DeviceInfo.getServerUrl() + "jpush/" + key;
        else if (key.equals(USER_BIND_REGIST_ID))
            return DeviceInfo.getServerUrl() + "user/" + key;
        else if (key.equals(TAB_DATA) || key.equals(FIXED_ORG_ASSETS) || key.equals(CUR_ORG_ASSETS) || key.equals(FUND_ORG_ASSETS) || key.equals(BANK_ORG_ASSETS))
            return DeviceInfo.getServerUrl() + "rest/" + key;
        // A key outside every group has no URL.
        return null;
    }

    @Override
    public BaseResp parseResponse(@NonNull String key, String response) {
        BaseResp baseResp = null;
        // A switch on a String throws NullPointerException for a null key, which is why key is
        // @NonNull.
        switch (key) {
            case CHECK_VERSION:
                baseResp = parseResponse(response, CheckVersionResp.class);
                break;
            case GET_USER_INFO:
                baseResp = parseResponse(response, UserInfoResp.class);
                break;
            case PROMOTION_CHANNELS:
                baseResp = parseResponse(response, PromotionChannelsResp.class);
                break;
            case QRY_JPUSH_NUM:
                baseResp = parseResponse(response, QryJpushNumResp.class);
                break;
            case TAB_DATA:
                    baseResp = parseResponse(response, MenuTabResp.class);
                break;
            case FIXED_ORG_ASSETS:
            case CUR_ORG_ASSETS:
            case FUND_ORG_ASSETS:
            case BANK_ORG_ASSETS:
                baseResp = parseResponse(response, WalletResp.class);
                break;
            // Keys without a case, such as USER_BIND_REGIST_ID, are parsed as a plain BaseResp.
            default:
                baseResp = parseResponse(response, BaseResp.class);
                break;
        }
        // The overload never returns null, so the key can always be set here and callers can tell
        // the responses apart.
        baseResp.setKey(key);
        return baseResp;
    }

    @SuppressWarnings("unchecked")
    private BaseResp parseResponse(String response, @NonNull Class resPojoClass) {
        BaseResp baseResp = null;
        if (response != null) {
            try {
                // Fastjson maps the JSON onto resPojoClass; a parse exception is logged and then
                // handled like a null response.
                baseResp = (BaseResp) JSON.parseObject(response, resPojoClass);
            } catch (Exception e) {
                AppLogger.log(e.getMessage());
            }
        }
        if (baseResp == null) {
            try {
                // The fallback is an empty instance made with the no-argument constructor; if that
                // fails, a plain BaseResp is used, so the result is never null.
                baseResp = (BaseResp) resPojoClass.newInstance();
            } catch (Exception e) {
                baseResp = new BaseResp();
            }
        }
        return baseResp;
    }
}
