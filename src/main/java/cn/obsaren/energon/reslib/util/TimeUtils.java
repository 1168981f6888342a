/*
 * Formats the current time with a given SimpleDateFormat; DATE_SDF gives a four-digit year, month,
 * day and 24-hour time with seconds in the device locale.
 */
package cn.obsaren.energon.reslib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final SimpleDateFormat DATE_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static String getCurTimeString(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
