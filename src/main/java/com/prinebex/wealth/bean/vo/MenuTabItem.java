/*
 * One menu tab's settings, adding selected-state icon and title colours, flags and right-hand
 * buttons to what Buttontem holds; implements Serializable.
 */
package com.prinebex.wealth.bean.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuTabItem extends Buttontem implements Serializable{

    private String iconSel;
    private String titleColor;
    private String titleColorSel;
    /**
     * preloading and isNeedRefresh are strings rather than booleans; their flag meaning must be
     * parsed by whoever reads them.
     */
    private String preloading;
    private String isNeedRefresh;
    /**
     * Declared as ArrayList, a Serializable type, holding MenutTabRightButton, which also
     * implements Serializable, so this field does not block serializing the item.
     */
    private ArrayList<MenutTabRightButton> navRightButtons;

    public String getIconSel() {
        return iconSel;
    }

    public void setIconSel(String iconSel) {
        this.iconSel = iconSel;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String color) {
        titleColor = color;
    }

    public String getTitleColorSel() {
        return titleColorSel;
    }

    public void setTitleColorSel(String colorSel) {
        titleColorSel = colorSel;
    }

    public String getPreloading() {
        return preloading;
    }

    public void setPreloading(String preloading) {
        this.preloading = preloading;
    }

    public String getIsNeedRefresh() {
        return isNeedRefresh;
    }

    public void setIsNeedRefresh(String isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }

    public ArrayList<MenutTabRightButton> getNavRightButtons() {
        return navRightButtons;
    }

    public void setNavRightButtons(ArrayList<MenutTabRightButton> navRightButtons) {
        this.navRightButtons = navRightButtons;
    }
}
