package com.prinebex.wealth.bean.vo;

import java.io.Serializable;

/**
 * A menu button as the menu data sends it: icon url, title and the link it opens.
 */
public class Buttontem implements Serializable {

    private String icon;
    private String title;
    private String link;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
