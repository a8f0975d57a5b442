/*
 * Wallet reply whose status is read from its GWA block.
 */
package com.prinebex.wealth.bean.resp;

import com.vallalor.common.bean.resp.BaseResp;
import com.prinebex.wealth.bean.vo.GWA;

public class WalletResp extends BaseResp {

    private String RSP_TOTAL_AMT;
    private String RSP_IN_CM;

    private GWA GWA;

    /**
     * Only GWA decides: true when MSG_CD contains "00000" anywhere, e.g. "RSP00000"; a missing GWA
     * or MSG_CD gives false, with no fallback to the base reply.
     */
    @Override
    public boolean isOk() {
        return GWA != null && GWA.getMSG_CD() != null && GWA.getMSG_CD().contains("00000");
    }

    @Override
    public String getMsgInfo() {
        return GWA == null ? super.getMsgInfo() : GWA.getMSG_INF();
    }

    /**
     * With GWA present this returns MSG_CD even when it is null; the base code is used only when
     * GWA itself is null.
     */
    @Override
    public String getMsgCode() {
        return GWA == null ? super.getMsgCode() : GWA.getMSG_CD();
    }

    public String getRSP_TOTAL_AMT() {
        return RSP_TOTAL_AMT;
    }

    public void setRSP_TOTAL_AMT(String RSP_TOTAL_AMT) {
        this.RSP_TOTAL_AMT = RSP_TOTAL_AMT;
    }

    public String getRSP_IN_CM() {
        return RSP_IN_CM;
    }

    public void setRSP_IN_CM(String RSP_IN_CM) {
        this.RSP_IN_CM = RSP_IN_CM;
    }

    public GWA getGWA() {
        return GWA;
    }

    public void setGWA(GWA GWA) {
        this.GWA = GWA;
    }
}
