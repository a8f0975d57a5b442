/*
 * Status block in wallet and share replies: MSG_CD is the code checked for "00000", MSG_INF the
 * message text.
 */
package com.prinebex.wealth.bean.vo;

public class GWA {
    private String MSG_INF;
    private String MSG_CD;

    public String getMSG_INF() {
        return MSG_INF;
    }

    public void setMSG_INF(String MSG_INF) {
        this.MSG_INF = MSG_INF;
    }

    public String getMSG_CD() {
        return MSG_CD;
    }

    public void setMSG_CD(String MSG_CD) {
        this.MSG_CD = MSG_CD;
    }
}
