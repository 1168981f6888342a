/*
 * hasText is true unless StringUtils.isBlank reports the string blank.
 */
package com.talvevo.lib.util;

public class TextChecker {

    public static boolean hasText(String str) {
        return !StringUtils.isBlank(str);
    }
}
