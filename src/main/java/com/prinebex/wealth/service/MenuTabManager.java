/*
 * Keeps one process-wide list of bottom menu tab items and answers lookups against it. A URL is
 * matched to a tab by cutting it at the first '?' and testing whether a tab's link contains what
 * remains. Indexes are mapped to links or refresh flags. setTabItems replaces the list wholesale,
 * and every lookup reads whatever list was last set.
 */
package com.prinebex.wealth.service;

import android.support.annotation.NonNull;

import com.vallalor.common.util.DeviceInfo;
import com.vallalor.common.util.StringUtil;
import com.prinebex.wealth.bean.vo.MenuTabItem;

import java.util.ArrayList;
import java.util.List;

public class MenuTabManager {
    private static MenuTabManager instance;
    private List<MenuTabItem> tabItems = new ArrayList<>();

    /**
     * Creates the single instance lazily on the first call; the constructor is private, so all
     * callers share this one list.
     */
    public static MenuTabManager getInstance() {
        if (instance == null) {
            instance = new MenuTabManager();
        }
        return instance;
    }

    private MenuTabManager() {
    }

    public void setTabItems(List<MenuTabItem> tabItems) {
        this.tabItems.clear();
        this.tabItems = tabItems;
    }

    public static String getLoginUrl() {
        return DeviceInfo.getServerUrl() + "rest/login";
    }

    /**
     * 去掉?后面的参数后，若url属于某个tab项则返回该url，如果没有找到则返回null
     * @param curUrl url
     */
    public String matchLink(@NonNull String curUrl) {
        String url = curUrl.split("\\?")[0];
        for (MenuTabItem tabItem : tabItems) {
            if (tabItem.getLink().contains(url)) {
                return url;
            }
        }
        return null;
    }

    public String getLinkAt(int index) {
        // An out-of-range index yields null instead of throwing, so callers must be ready for a
        // null link.
        if (index < 0 || index >= tabItems.size()) {
            return null;
        }
        return tabItems.get(index).getLink();
    }

    /**
     * 判断指定索引的tab是否需要刷新，索引越界时返回true
     */
    public boolean needsRefreshAt(int index) {
        if (index < 0 || index >= tabItems.size()) {
            return true;
        }
        return StringUtil.isTrue(tabItems.get(index).getIsNeedRefresh());
    }

    /**
     * 判断url是否属于tab项，忽略?后面的参数
     * @param link 页面URL
     * @return 是否包含
     */
    public boolean containsLink(String link) {
        return matchLink(link) != null;
    }

    public int getTabCount() {
        return tabItems.size();
    }

    /**
     * 获取URL对应的tab索引，如果没有找到则返回0，此处URL比较的时候忽略?后面的参数
     * @param curUrl URL
     * @return tab的索引
     */
    public int indexOfLink(@NonNull String curUrl) {
        // Uses the same matching rule as matchLink but returns the position of the first matching
        // tab; the fallback 0 cannot be told apart from a real match on the first tab.
        String url = curUrl.split("\\?")[0];
        for (int i = 0; i < tabItems.size(); i++) {
            MenuTabItem tabItem = tabItems.get(i);
            if (tabItem.getLink().contains(url)) {
                return i;
            }
        }
        return 0;
    }

    public List<MenuTabItem> getTabItems() {
        return tabItems;
    }
}
