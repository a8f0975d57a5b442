// Stands for the ChinaPay plug-in's class com.lanvilio.chinapay.other.XmlConfigParser
// (reads the plug-in's config XML).
package com.lanvilio.chinapay.other;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;
import java.util.Locale;

public class XmlConfigParser {
    /** chinapay_config.xml: TestValue and ProValue elements. */
    public static final int TYPE_CONFIG_FILE = 8;
    /** A decrypted config: the server address (element name ending in "Url") and public key (ending in "Key"). */
    public static final int TYPE_SERVER_CONFIG = 4;

    private int parseType;
    private ParsedConfig parsedConfig = new ParsedConfig();
    private ServerConfig serverConfig = new ServerConfig();

    public void setParseType(int parseType) {
        this.parseType = parseType;
    }

    public void parse(Reader reader) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName().toLowerCase(Locale.US);
                if (parseType == TYPE_CONFIG_FILE) {
                    if (name.equals("testvalue")) {
                        parsedConfig.testValue = parser.nextText().trim();
                    } else if (name.equals("provalue")) {
                        parsedConfig.proValue = parser.nextText().trim();
                    }
                } else if (parseType == TYPE_SERVER_CONFIG) {
                    if (name.endsWith("url")) {
                        serverConfig.serverUrl = parser.nextText().trim();
                    } else if (name.endsWith("key")) {
                        serverConfig.publicKey = parser.nextText().trim();
                    }
                }
            }
            event = parser.next();
        }
    }

    public ParsedConfig getParsedConfig() {
        return parsedConfig;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }
}
