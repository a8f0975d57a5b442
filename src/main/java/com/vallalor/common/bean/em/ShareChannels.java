/*
 * Lists share channels and maps seven of them (WEIXIN, WEIXIN_CIRCLE, QZONE, SINA, SMS, TENCENT,
 * QQ) to a string key and to the Umeng SHARE_MEDIA constant of the same name. Every other channel
 * falls back to key "1" and SHARE_MEDIA.WEIXIN, which are the same values WEIXIN gets. When adding
 * a mapped channel, both switches have to be extended together, or the key and the media will
 * disagree.
 */
package com.vallalor.common.bean.em;

import com.umeng.socialize.bean.SHARE_MEDIA;

public enum ShareChannels {

    GOOGLEPLUS, GENERIC,

    /** Message */
    SMS,
    /** Mail */
    EMAIL,

    /** Sina microblog */
    SINA,
    /** Tencent's space */
    QZONE,
    /** Tencent QQ */
    QQ,
    RENREN,
    WEIXIN,
    WEIXIN_CIRCLE,
    /** Tencent Weibo*/
    TENCENT,
    DOUBAN,

    FACEBOOK,

    TWITTER,

    LAIWANG,
    LAIWANG_DYNAMIC,
    YIXIN,
    YIXIN_CIRCLE,
    INSTAGRAM,
    PINTEREST,
    EVERNOTE,
    POCKET,
    LINKEDIN,
    /** Foursquare */
    FOURSQUARE,
    YNOTE,
    /** Instant Messaging Tool */
    WHATSAPP,
    /** Line */
    LINE,
    FLICKR,
    TUMBLR,

    ALIPAY,

    KAKAO;

    /**
     * Keys run "1" to "7" in the order the cases are written. A channel without a case keeps the
     * initial "1", so EMAIL.getKey() returns "1", the same as WEIXIN.
     */
    public String getKey(){
        String key = "1";
        switch (this){
            case WEIXIN:
                key = "1";
                break;
            case WEIXIN_CIRCLE:
                key = "2";
                break;
            case QZONE:
                key = "3";
                break;
            case SINA:
                key = "4";
                break;
            case SMS:
                key = "5";
                break;
            case TENCENT:
                key = "6";
                break;
            case QQ:
                key = "7";
                break;
        }
        return key;
    }

    /**
     * An unmapped channel keeps the initial SHARE_MEDIA.WEIXIN, so FACEBOOK.getMedia() returns
     * WEIXIN rather than failing or returning null.
     */
    public SHARE_MEDIA getMedia(){
        SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
        switch (this){
            case WEIXIN:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case QZONE:
                media = SHARE_MEDIA.QZONE;
                break;
            case SINA:
                media = SHARE_MEDIA.SINA;
                break;
            case SMS:
                media = SHARE_MEDIA.SMS;
                break;
            case TENCENT:
                media = SHARE_MEDIA.TENCENT;
                break;
            case QQ:
                media = SHARE_MEDIA.QQ;
                break;
        }
        return media;
    }
}
