/*
 * Holds the one registered API service subclass, which maps request keys to base URLs and parses
 * response text into BaseResp objects; constructing any subclass registers it.
 */
package com.vallalor.common.net;

import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.util.AppLogger;
import com.vallalor.common.util.DeviceInfo;

/**
 * 接口服务抽象类，用于指定网络请求启动位置，并以此为准进行具体接口和地址的处理
 */
public abstract class ApiService {
    private static ApiService instance;

    public ApiService() {
        // A later construction replaces the instance registered before it.
        instance = this;
    }

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            AppLogger.log("Service 未初始化，请检测基础调用函数");
        }
        return instance;
    }

    public final String getFullUrl(String path) {
        return DeviceInfo.getServerUrl() + path;
    }

    public abstract BaseResp parseResponse(String key, String resp);

    public abstract String getBaseUrl(String key);
}
