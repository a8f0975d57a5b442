/*
 * Response bean whose three text fields are filled through the setters; isOk turns msgCode into a
 * pass or fail answer.
 */
package com.vallalor.common.bean.resp;

/**
 * 回应对象基类，由fastjson解析服务器的回应得到。
 */
public class BaseResp {
    private String key;
    /**
     * Result code read by isOk; because the test is contains, both "00000" and "E00000" count as
     * success, while null counts as failure.
     */
    private String msgCode;
    private String msgInfo;

    /**
     * Success is a substring match: any msgCode containing "00000" passes; a missing code fails.
     */
    public boolean isOk() {
        return msgCode != null && msgCode.contains("00000");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }
}
