/*
 * Small string helpers: blank and empty checks, an uppercase hex MD5, light URL escaping,
 * unwrapping of JSON nested as quoted strings, thousands grouping and formatting of large counts
 * in Chinese units.
 */
package com.talvevo.lib.util;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

@SuppressLint("DefaultLocale")
public class StringUtils {

    /**
     * Also treats the text "null" after trimming as blank, e.g. " null " returns true.
     */
    public static boolean isBlank(String str) {
        return str == null || str.length() == 0 || str.trim().length() == 0 ||
                str.trim().equals("null");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns null for null or empty input or when MD5 is unavailable; bytes come from the
     * platform default charset.
     */
    public static String md5(String original) {
        if (original == null || "".equals(original))
            return null;

        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        md.update(original.getBytes());
        return bytesToHex(md.digest());
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return "";

        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(hex, bytes[i]);
        }

        return hex.toString();
    }

    private static void appendHexByte(StringBuffer builder, byte b) {
        final String hexArray = "0123456789ABCDEF";
        // High nibble first, masked so the sign extension of negative bytes does not matter: byte
        // -1 (0xFF) gives "FF".
        builder.append(hexArray.charAt((b >> 4) & 0x0f));
        builder.append(hexArray.charAt(b & 0x0f));
    }

    // 单次编码
    public static String escapeUrl(String url) {
        return url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D")
                .replace(" ", "%20");
    }

    public static String unescapeJson(String source) {
        if (source == null || source.length() <= 0)
            return null;

        // Removes the quotes around embedded objects and arrays and then every backslash, so JSON
        // carried as a quoted string becomes plain nested JSON.
        return source.replace("\"{", "{").replace("}\"", "}")
                .replace("\"[", "[").replace("]\"", "]")
                .replace("]\\\"", "]").replace("\\", "")
                .replace("}\"," , "},").replace("}\"},", "}},")
                .replace("}]\"", "}]");
    }

    // 从右起每三个字符插入一个逗号
    public static String groupDigits(String string) {
        // Every fourth slot of the reversed sequence is a comma, starting with one at the far
        // right that the final substring removes, e.g. "1234567" becomes "1,234,567," then
        // "1,234,567"; an empty string has no comma, so substring gets -1 and throws.
        Stack<Character> stack = new Stack<Character>(); // 存放原始字符
        StringBuffer sb = new StringBuffer();

        char[] chars = string.toCharArray();
        for (char c : chars)
            stack.push(c);

        Stack<String> stk = new Stack<String>();

        int i = 0;
        while (!stack.empty()) {
            if (i % 4 == 0)
                stk.push(",");
            else
                stk.push(stack.pop().toString());
            ++i;
        }

        while (!stk.empty()) {
            String tmp = stk.pop();
            sb.append(tmp);
        }

        String rets = sb.toString();
        int idx = rets.lastIndexOf(",");

        return sb.toString().substring(0, idx);
    }

    /**
     * Thresholds are strict and quotients unrounded, e.g. "25000" gives "2.5万" while "10000" stays
     * "10000.0".
     */
    public static String formatCount(String count) {
        double cnt = Double.parseDouble(count);
        String rets = "";

        if (cnt > 100000000f)
            rets = (cnt / 100000000f) + "亿";
        else if (cnt > 10000000f)
            rets = (cnt / 10000000f) + "千万";
        else if (cnt > 10000f)
            rets = (cnt / 10000f) + "万";
        else
            rets = (cnt + "");

        return rets;
    }

}
