/*
 * Holds one static session cookie that HttpUtils reads and overwrites.
 */
package com.talvevo.lib.util;

/**
 * The session cookie ("NAME=value") that the server last set on an HttpUtils call.
 */
public class SessionCookies {
    public static String sessionCookie;
}
