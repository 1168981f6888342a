/*
 * isNotEmpty is the negation of StringUtils.isBlank, not of isEmpty.
 */
package com.talvevo.lib.util;

public class TextUtil {

    public static boolean isNotEmpty(String str) {
        return !StringUtils.isBlank(str);
    }
}
