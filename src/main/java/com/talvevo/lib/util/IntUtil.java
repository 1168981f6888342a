/*
 * Parses integers from text with a fallback; parseOrDefault and toInt are the same call as
 * parseInt.
 */
package com.talvevo.lib.util;

public class IntUtil {

    /**
     * The value of str, or defaultValue when str is blank or not an integer.
     */
    public static int parseInt(String str, int defaultValue) {
        if (StringUtils.isBlank(str)) {
            return defaultValue;
        }
        try {
            // trim lets " 42 " parse as 42, while "4.2" or a value past the int range throws and
            // gives defaultValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseOrDefault(String str, int defaultValue) {
        return parseInt(str, defaultValue);
    }

    public static int toInt(String str, int defaultValue) {
        return parseInt(str, defaultValue);
    }
}
