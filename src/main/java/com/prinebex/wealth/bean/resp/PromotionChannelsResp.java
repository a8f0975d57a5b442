package com.prinebex.wealth.bean.resp;

import com.vallalor.common.bean.resp.BaseResp;
import com.prinebex.wealth.bean.vo.GWA;

/**
 * 分享渠道来取信息
 */
public class PromotionChannelsResp extends BaseResp {
    private String RSP_SHARETOMSG;
    private String RSP_SHARETOURL;
    private String RSP_SHARETOTITLE;
    private String RSP_IMGURL;
    private String RSP_MSGCODE;
    private GWA gwa;

    /**
     * Success is a substring match: any RSP_MSGCODE containing "00000", such as "RSP00000",
     * passes. Without RSP_MSGCODE (a network error reply) the base reply's msgCode decides.
     */
    @Override
    public boolean isOk(){
        return RSP_MSGCODE == null ? super.isOk() : RSP_MSGCODE.contains("00000");
    }

    public String getRSP_MSGCODE() {
        return RSP_MSGCODE;
    }

    public void setRSP_MSGCODE(String RSP_MSGCODE) {
        this.RSP_MSGCODE = RSP_MSGCODE;
    }

    /**
     * Message text comes from gwa, not from the RSP_ fields; without gwa it is the base message.
     */
    @Override
    public String getMsgInfo() {
        return gwa == null ? super.getMsgInfo() : gwa.getMSG_INF();
    }

    public GWA getGwa() {
        return gwa;
    }

    public void setGwa(GWA gwa) {
        this.gwa = gwa;
    }

    public String getRSP_SHARETOMSG() {
        return RSP_SHARETOMSG;
    }

    public void setRSP_SHARETOMSG(String RSP_SHARETOMSG) {
        this.RSP_SHARETOMSG = RSP_SHARETOMSG;
    }

    public String getRSP_SHARETOURL() {
        return RSP_SHARETOURL;
    }

    public void setRSP_SHARETOURL(String RSP_SHARETOURL) {
        this.RSP_SHARETOURL = RSP_SHARETOURL;
    }

    public String getRSP_SHARETOTITLE() {
        return RSP_SHARETOTITLE;
    }

    public void setRSP_SHARETOTITLE(String RSP_SHARETOTITLE) {
        this.RSP_SHARETOTITLE = RSP_SHARETOTITLE;
    }

    public String getRSP_IMGURL() {
        return RSP_IMGURL;
    }

    public void setRSP_IMGURL(String RSP_IMGURL) {
        this.RSP_IMGURL = RSP_IMGURL;
    }
}
