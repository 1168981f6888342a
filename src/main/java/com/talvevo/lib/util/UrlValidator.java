/*
 * Decides whether an address can be loaded as an image by the http(s) test in UrlUtil.
 */
package com.talvevo.lib.util;

public class UrlValidator {

    /**
     * Image addresses from the server carry no fixed extension, so any http(s) address counts.
     */
    public static boolean isImageUrl(String url) {
        return UrlUtil.isUrl(url);
    }
}
