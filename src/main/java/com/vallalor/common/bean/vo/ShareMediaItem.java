/*
 * Mutable share bean. The url, title, content and picture url are text, the picture can also be a
 * resource id, and the channel picks the share target. isEmpty looks only at url and title.
 */
package com.vallalor.common.bean.vo;

import android.text.TextUtils;

import com.vallalor.common.bean.em.ShareChannels;

/**
 * 分享的内容
 */
public class ShareMediaItem {
    private String url;
    private String title;
    private String content;
    /**
     * Remote picture address, kept apart from the resource id below.
     */
    private String picUrl;
    /**
     * Picture resource id; 0 means none.
     */
    private int picSrc;
    /**
     * Null until setChannel runs.
     */
    private ShareChannels channel;

    /**
     * Empty when it has neither url nor title, so the share texts must be fetched first.
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so an item that has only content or a
        // picture still counts as empty.
        return TextUtils.isEmpty(url) && TextUtils.isEmpty(title);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * No code here assigns picSrc, so every instance returns 0.
     */
    public int getPicSrc() {
        return picSrc;
    }

    public ShareChannels getChannel() {
        return channel;
    }

    public void setChannel(ShareChannels channel) {
        this.channel = channel;
    }
}
