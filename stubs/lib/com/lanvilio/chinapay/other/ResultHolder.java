// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.ResultHolder
// (code and message of the last "0|code|message" reply).
package com.lanvilio.chinapay.other;

public class ResultHolder {
    public static String resultCode;
    public static String resultMessage;
}
