/*
 * Request body pairing a DEVICE_ID with a REGIST_ID; both start null and change only through their
 * setters.
 */
package com.prinebex.wealth.bean.req;

import com.vallalor.common.bean.req.BaseReqData;

public class UserBindRegistIdReqData extends BaseReqData {
    private String DEVICE_ID;
    private String REGIST_ID;

    public String getDEVICE_ID() {
        return DEVICE_ID;
    }

    public void setDEVICE_ID(String DEVICE_ID) {
        this.DEVICE_ID = DEVICE_ID;
    }

    public String getREGIST_ID() {
        return REGIST_ID;
    }

    public void setREGIST_ID(String REGIST_ID) {
        this.REGIST_ID = REGIST_ID;
    }
}
