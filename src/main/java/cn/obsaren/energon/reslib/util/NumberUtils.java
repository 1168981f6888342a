/*
 * Adds thousands separators to the integer part of a numeric string and keeps the fraction
 * unchanged. For example, "1234567.89" becomes "1,234,567.89", and null or "" becomes "".
 */
package cn.obsaren.energon.reslib.util;

/**
 * 数据处理
 */
public class NumberUtils {
    public static String setNumberString(String number) {
        if (number != null && !number.equals("")) {
            String[] split = number.split("\\.");
            // split drops a trailing empty piece, so "1234." gives one piece, and the endsWith
            // check puts the dot back to give "1,234.". A string with two or more dots is returned
            // unchanged.
            if (split.length == 1) {
                if (number.endsWith(".")) {
                    number = getStringBuffer(split[0]).toString() + ".";
                } else {
                    number = getStringBuffer(split[0]).toString();
                }
            } else if (split.length == 2) {
                number = getStringBuffer(split[0]).toString() + "." + split[1];
            }
        } else {
            number = "";
        }

        return number;
    }

    private static StringBuffer getStringBuffer(String number) {
        StringBuffer stringBuffer = new StringBuffer(number);
        if (number.length() > 3) {
            // The loop runs length/3 times, and each comma shifts later positions right by one,
            // hence the +i. For "1234567" (remainder 1), commas go at index 1 and then 5, giving
            // "1,234,567". For "123456" (remainder 0), i=0 is skipped and i=1 inserts at 3, giving
            // "123,456".
            for (int i = 0; i < number.length() / 3; i++) {
                if ((number.length() % 3) == 0) {
                    if (i != 0) { //第一个位置不能加
                        stringBuffer.insert(i * 3 + i - 1, ",");
                        //为了以后方便理解，在这说明一下，这个是为了能真正插入到正确位置的，因为数字的排列是从右到左输出，这样才能每隔三个数字插入一个逗号，不是很理解的，可以执行测试下。
                    }
                } else {
                    if (i == 0) {
                        stringBuffer.insert(number.length() % 3, ",");
                    } else {
                        stringBuffer.insert(i * 3 + i + number.length() % 3, ",");
                    }
                }
            }
        }
        return stringBuffer;
    }
}
