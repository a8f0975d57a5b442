/*
 * Runs one API request on a worker thread. The request key picks a base URL, the request data
 * become the query string, and the full URL is sent with no body through a fresh HttpClient. That
 * URL is also the cache key: responses are stored when caching is enabled and read back when a
 * request fails. ApiService parses the text, and the result goes to the listener unless the task
 * was cancelled.
 */
package com.vallalor.common.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vallalor.common.R;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.util.NetUtils;

//RequestTask由BaseReq的key、reqData和encoding组成请求。
//
//RequestTask用于发送请求，以及回调监听响应请求
//其中，请求过程使用HttpClient.postWithCharset方法发起请求
public class RequestTask implements Runnable {
    private Context context;
    private BaseReq request;
    private RespListener callback;
    /**
     * Volatile and set only inside run(), so a cancel() made before run() starts finds null and
     * only sets the flag.
     */
    volatile HttpClient client;      //该请求最后执行的逻辑类
    volatile boolean cancelled = false;

    public RequestTask(Context context, BaseReq request, RespListener listener) {
        this.context = context;
        this.request = request;
        this.callback = listener;
    }

    //RequestTask.cancel()->HttpClient.cancel()，对网络请求的强制阻断
    //HTTP处理完成之后，还要再判断一次cancelled的状态
    public void cancel() {
        if (client != null) {
            client.cancel();
        }
        this.cancelled = true;
    }

    @Override
    public void run() {
        client = new HttpClient(this.context);
        //由key对应的地址与reqData拼接出请求地址
        String query = NetUtils.toQueryString(this.request.getReqData());
        String url = ApiService.getInstance().getBaseUrl(this.request.getKey())
                + "?" + query;
        //HTTP请求的发送方法
        String respText = client.postWithCharset(null, url, this.request.getEncoding());
        // An empty or null response falls back to the cached text for this URL, or to a built
        // network-error JSON when caching is off.
        if (TextUtils.isEmpty(respText)) {  //第一选择是缓存
            if (request.isEnableCache()) {
                respText = readCache(url);
            } else {
                respText = buildNetErrorJson();
            }
        } else {
            if (request.isEnableCache()) {
                writeCache(url, respText);
            }
        }
        final BaseResp resp = ApiService.getInstance().parseResponse(this.request.getKey(), respText);
        // Cancellation does not stop parsing; it only suppresses the callback, and the listener's
        // return value is not read.
        if (!cancelled && callback != null) {
            callback.onResult(resp);
        }
    }

    //从缓存中读取回应并解析
    public BaseResp getCachedResponse() {
        String query = NetUtils.toQueryString(this.request.getReqData());
        String url = ApiService.getInstance().getBaseUrl(this.request.getKey())
                + "?" + query;
        return ApiService.getInstance().parseResponse(this.request.getKey(), readCache(url));
    }

    private static final String CACHE_NAME = "_VER_DATA_CACHE";


    private String buildNetErrorJson() {
        return "{\"key\":\"" + request.getKey() + "\",\"msgInfo\":\"" +
                context.getString(R.string.vallalor_err_net_error) + "\",\"msgCode\":\"RESP_NET_ERROR\"}";
    }

    private String readCache(String key) {
        SharedPreferences preferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_APPEND);
        // When no entry is cached, the network-error JSON is returned, so parseResponse still
        // receives an error response.
        return preferences.getString(key, buildNetErrorJson());
    }

    private void writeCache(String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
