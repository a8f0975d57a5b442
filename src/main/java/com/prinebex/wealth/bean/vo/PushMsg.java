/*
 * Plain bean of five Strings for a push message's extra content: type, type index, url, title and
 * message text, each read and set through its own getter and setter.
 */
package com.prinebex.wealth.bean.vo;

/**
 * 推送自定义消息的附加内容
 */
public class PushMsg {

    private String type;
    /**
     * Held as a String like type, so any numeric use is left to whoever reads it.
     */
    private String type_index;
    private String url;
    private String title;
    private String msg_content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_index() {
        return type_index;
    }

    public void setType_index(String type_index) {
        this.type_index = type_index;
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

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }
}
