// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.ServerConfig
// (server address and public key of a decrypted config).
package com.lanvilio.chinapay.other;

public class ServerConfig {
    String serverUrl;
    String publicKey;

    public String getServerUrl() {
        return serverUrl;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
