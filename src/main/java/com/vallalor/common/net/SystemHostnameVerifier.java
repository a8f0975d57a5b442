/*
 * Hostname verifier that hands every check to the default verifier, captured when the class is
 * first loaded, before any HttpClient installs this wrapper.
 */
package com.vallalor.common.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 校验主机名与证书中的主机名是否一致，交由系统默认的HostnameVerifier完成
 */

class SystemHostnameVerifier implements HostnameVerifier {

    // 类初始化时，默认校验器尚未被替换
    private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final HttpClient client;

    SystemHostnameVerifier(HttpClient client) {
        this.client = client;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return SYSTEM_VERIFIER.verify(hostname, session);
    }
}
