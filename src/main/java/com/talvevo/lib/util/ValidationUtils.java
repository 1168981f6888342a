/*
 * Offers other names for ValidateUtil's checks, with the same rules; isPhone is isMobile.
 */
package com.talvevo.lib.util;

public class ValidationUtils {

    public static boolean isEmail(String str) {
        return ValidateUtil.isEmail(str);
    }

    public static boolean isPhone(String str) {
        return ValidateUtil.isMobile(str);
    }

    public static boolean isNumeric(String str) {
        return ValidateUtil.isNumeric(str);
    }
}
