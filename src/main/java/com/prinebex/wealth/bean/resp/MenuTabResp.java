/*
 * Menu-tab reply holding a MenuTabItem list plus two display settings.
 */
package com.prinebex.wealth.bean.resp;

import com.vallalor.common.bean.resp.BaseResp;
import com.prinebex.wealth.bean.vo.MenuTabItem;

import java.util.List;

public class MenuTabResp extends BaseResp {

    /**
     * Both settings are strings, not boolean or int, so whoever reads them must parse any number
     * or flag meaning from them.
     */
    private String isLargeIcon;
    private String tabSelectedIndex;
    /**
     * Null until set; the setter stores the given list reference and the getter returns that same
     * list.
     */
    private List<MenuTabItem> tabItemList;

    public String getIsLargeIcon() {
        return isLargeIcon;
    }

    public void setIsLargeIcon(String isLargeIcon) {
        this.isLargeIcon = isLargeIcon;
    }

    public String getTabSelectedIndex() {
        return tabSelectedIndex;
    }

    public void setTabSelectedIndex(String tabSelectedIndex) {
        this.tabSelectedIndex = tabSelectedIndex;
    }

    public List<MenuTabItem> getTabItemList() {
        return tabItemList;
    }

    public void setTabItemList(List<MenuTabItem> tabItemList) {
        this.tabItemList = tabItemList;
    }
}
