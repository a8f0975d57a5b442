/*
 * Pairs a fixed interface key and parameter object, both set once by the constructor, with two
 * settings that the setters may change.
 */
package com.vallalor.common.bean.req;

/**
 * 请求对象：接口key、请求参数、编码以及是否使用缓存。
 */
public class BaseReq {
    private String key;
    private BaseReqData reqData;
    /**
     * Stays UTF-8 until setEncoding replaces it.
     */
    private String encoding = "UTF-8";
    /**
     * Off until setEnableCache(true) is called.
     */
    private boolean enableCache = false;

    public BaseReq(String key, BaseReqData reqData) {
        this.key = key;
        this.reqData = reqData;
    }

    public String getKey() {
        return key;
    }

    public BaseReqData getReqData() {
        return reqData;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }
}
