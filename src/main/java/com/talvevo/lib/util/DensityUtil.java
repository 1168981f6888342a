/*
 * Forwards dp-to-pixel conversion and screen-width lookup to DensityUtil2, so both classes give
 * identical numbers.
 */
package com.talvevo.lib.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil2.dip2px(context, dpValue);
    }

    public static float getScreenWidth(Context context) {
        return DensityUtil2.getScreenWidth(context);
    }
}
