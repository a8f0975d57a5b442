/*
 * Builds and fires one share action through the social share library, using a media item's
 * channel, text, title, target URL and optional image.
 */
package com.vallalor.common.net;

import android.app.Activity;
import android.text.TextUtils;

import com.vallalor.common.bean.vo.ShareMediaItem;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {

    private static ShareHelper instance;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * 默认的分享动作
     *
     * @param activity    调用动作的主体
     * @param mediaItem   分享的内容
     */
    public void share(Activity activity, ShareMediaItem mediaItem) {
        shareWithListener(activity, mediaItem, null);
    }

    /**
     * 调用分享
     * @param activity  调用动作的主体
     * @param mediaItem 分享的内容
     * @param listener  控制回调
     */
    public void shareWithListener(Activity activity,
                                  ShareMediaItem mediaItem,
                                  UMShareListener listener) {
        // Without an item or a channel there is no target platform, so nothing is shared and no
        // callback fires.
        if (mediaItem == null || mediaItem.getChannel() == null) {
            return;
        }
        UMImage image = null;
        // A picture URL takes precedence over a drawable resource id; an id of 0 means no
        // resource, which leaves the share without an image.
        if (!TextUtils.isEmpty(mediaItem.getPicUrl())) {
            image = new UMImage(activity, mediaItem.getPicUrl());
        } else if (mediaItem.getPicSrc() != 0) {
            image = new UMImage(activity, mediaItem.getPicSrc());
        }

        ShareAction action = new ShareAction(activity);
        action.setPlatform(mediaItem.getChannel().getMedia());
        // share() passes null here, so that path gets no result callback.
        action.setCallback(listener);
        action.withText(mediaItem.getContent());
        if (image != null) {
            action.withMedia(image);
        }
        action.withTitle(mediaItem.getTitle());
        action.withTargetUrl(mediaItem.getUrl());
        action.share();
    }

}
