/*
 * Serializable request base carrying two fixed "ANDROID" fields and a version string read from
 * DeviceInfo when each instance is built.
 */
package com.vallalor.common.bean.req;

import com.vallalor.common.util.DeviceInfo;

import java.io.Serializable;

public class BaseReqData implements Serializable{
    private String CAS_TYPE = "ANDROID";
    private String CAS_TYP = "ANDROID";
    /**
     * 当前内部版本号
     */
    private String CHK_VERSION = DeviceInfo.getVersion();

    public String getCAS_TYPE() {
        return CAS_TYPE;
    }

    public String getCHK_VERSION() {
        return CHK_VERSION;
    }

    public String getCAS_TYP() {
        return CAS_TYP;
    }
}
