/*
 * Maps a WebView request URL to a bundled asset under "static" and wraps it as a GBK-encoded
 * JavaScript or CSS response. It returns null when the URL lacks "static", when the asset cannot
 * be opened, or when the suffix is neither js nor css.
 */
package com.prinebex.wealth.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载静态资源，拦击js、css类型的静态资源文件。
 * 本地存在的直接返回文件内容，否则返回 null。
 */
public class StaticAssetLoader {
    private Context context;
    private AssetManager assetManager;

    public StaticAssetLoader(Context context){
        this.context = context;
        assetManager = this.context.getAssets();
    }

    public WebResourceResponse buildResponse(String url){
        WebResourceResponse response = null;
        if(url.contains("static")){
            int from = url.lastIndexOf("static");
            int to = url.length();

            int suffix_start = url.lastIndexOf(".")+1;
            int suffix_end = url.length();

            String path = url.substring(from,to);
            String suffix = url.substring(suffix_start,suffix_end);
            try {
                InputStream in = assetManager.open(path);
                if(suffix.equalsIgnoreCase("js")){
                    response = new WebResourceResponse("text/javascript","GBK",in);
                }else if(suffix.equalsIgnoreCase("css")){
                    response = new WebResourceResponse("text/css","GBK",in);
                }
                // For suffixes other than js or css, no response takes the stream, so it is closed
                // here.
                if(response == null){
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return response;
    }
}
