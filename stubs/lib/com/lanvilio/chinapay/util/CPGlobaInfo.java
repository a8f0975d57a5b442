// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.util.CPGlobaInfo
// (the plug-in's shared state); only the fields Utils uses.
package com.lanvilio.chinapay.util;

public class CPGlobaInfo {
    /** Pay mode; 0 is the plug-in's own pay request. */
    public static int payMode = 0;
    /** The pay server's address, from the loaded config. */
    public static String serverUrl;
    /** The server's RSA public key (Base64 of its X.509 encoding), from the loaded config. */
    public static String publicKey;
    /** A new config sent by the server (Base64 of its XML), saved by Utils.saveEncryptedConfig. */
    public static String updatedConfig;
    public static String updatedConfigSign;
    /** The last "1|data" reply, decrypted with the session key. */
    public static String decryptedResponse;
    /** Session key (digits) of the last request. */
    public static String sessionKey;
    /** Header sent before each request. */
    public static String requestHeader = "";
}
