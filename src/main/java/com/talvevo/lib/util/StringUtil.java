/*
 * Answers isEmpty by passing the string on to StringUtils.isEmpty.
 */
package com.talvevo.lib.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
}
