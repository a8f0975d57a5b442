/*
 * Callback that receives the parsed BaseResp once a request task finishes.
 */
package com.vallalor.common.net;

import com.vallalor.common.bean.resp.BaseResp;

/**
 * 回应监听器接口，当解析完回应数据时，该接口回调方法被调起。
 */

public interface RespListener {
    boolean onResult(BaseResp resp);
}
