/*
 * Checks addresses with Android's URLUtil.isNetworkUrl, which also gives false for null or empty
 * input.
 */
package com.talvevo.lib.util;

import android.webkit.URLUtil;

public class UrlUtil {

    /**
     * True for an http:// or https:// address.
     */
    public static boolean isUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
