package com.vallalor.common.util;

public class StringUtil {

    /**
     * "1" or "true" (any case) is true; anything else, null included, is false.
     */
    public static boolean isTrue(String text) {
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /**
     * Parses a decimal number; null or bad input gives 0.
     */
    public static Number toNumber(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
