package com.vallalor.common.util;

import java.io.IOException;
import java.io.InputStream;

public class ConvertUtil {

    /**
     * Parses a decimal integer; null or bad input gives 0.
     */
    public static int toInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text; the caller closes it.
     */
    public static String readString(InputStream inputStream) throws IOException {
        return new String(NetUtils.readBytes(inputStream), "UTF-8");
    }
}
