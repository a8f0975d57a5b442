package com.vallalor.common.util;

import java.text.DecimalFormat;
import java.text.ParseException;

public class MoneyUtil {

    /**
     * Parses a plain or grouped amount, e.g. "1234.5" or "1,234.50"; text it cannot parse gives 0.
     */
    public static Number parseNumber(String text) {
        try {
            return new DecimalFormat("###,###,##0.##").parse(text);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Groups thousands and keeps two decimals, e.g. 1234567.891 gives "1,234,567.89".
     */
    public static String formatMoney(double money) {
        return new DecimalFormat("###,###,##0.00").format(money);
    }
}
