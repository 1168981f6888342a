/*
 * Formats money amounts in units of ten thousand for display.
 */
package cn.obsaren.npl.format;

import java.text.DecimalFormat;

public class NplTextFormat {

    public static String formatTenThousands(double price){
        DecimalFormat df = new DecimalFormat( "#.0" );
        // Rounding happens before formatting, so the decimal is always zero: 1,234,567 becomes
        // 123.4567, rounds to 123 and shows "123.0"; 15,000 becomes 1.5 and rounds to "2.0".
        return df.format(Math.round(price /10000));
    }
}
