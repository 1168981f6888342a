/*
 * isUrl passes the address on to UrlUtil.isUrl unchanged.
 */
package com.talvevo.lib.util;

public class UrlUtils {

    public static boolean isUrl(String url) {
        return UrlUtil.isUrl(url);
    }
}
