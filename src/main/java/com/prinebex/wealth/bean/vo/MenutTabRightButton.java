/*
 * One right-hand navigation button of a menu tab, adding an icon and two flags to Buttontem;
 * Serializable so it can be serialized inside a MenuTabItem.
 */
package com.prinebex.wealth.bean.vo;

import java.io.Serializable;

public class MenutTabRightButton extends Buttontem implements Serializable {

    private String iconPri;
    /**
     * isTop and isNeedLogged are strings, not booleans.
     */
    private String isTop;
    private String isNeedLogged;

    public String getIconPri() {
        return iconPri;
    }

    public void setIconPri(String iconPri) {
        this.iconPri = iconPri;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getIsNeedLogged() {
        return isNeedLogged;
    }

    public void setIsNeedLogged(String isNeedLogged) {
        this.isNeedLogged = isNeedLogged;
    }
}
