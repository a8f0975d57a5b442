// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.ParsedConfig
// (the encrypted test and production configs read from chinapay_config.xml).
package com.lanvilio.chinapay.other;

public class ParsedConfig {
    String testValue;
    String proValue;

    public String getTestValue() {
        return testValue;
    }

    public String getProValue() {
        return proValue;
    }
}
