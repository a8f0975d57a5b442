/*
 * Event carrying a full link and the menu-tab link it belongs to.
 */
package com.prinebex.wealth.bean.vo;

import android.support.annotation.NonNull;

import com.vallalor.common.bean.vo.EventBase;
import com.prinebex.wealth.service.MenuTabManager;

public class EventTab extends EventBase {

    /**
     * 事件对应的完整链接
     */
    private String url;

    /**
     * 与链接匹配的菜单页链接
     */
    private String tabUrl;

    /**
     * Looks up tabUrl through MenuTabManager's matchLink at construction, so the match reflects
     * the manager's state at that moment.
     */
    public EventTab(@NonNull String url) {
        setUrl(url);
        setTabUrl(MenuTabManager.getInstance().matchLink(url));
    }

    /**
     * Takes tabUrl as given and skips the lookup.
     */
    public EventTab(@NonNull String url, @NonNull String tabUrl) {
        setUrl(url);
        setTabUrl(tabUrl);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTabUrl() {
        return tabUrl;
    }

    public void setTabUrl(String tabUrl) {
        this.tabUrl = tabUrl;
    }
}
