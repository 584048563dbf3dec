/*
 * Null-tolerant string helpers: null becomes the empty string, and str2Int trims its input and
 * returns 0 for null, blank or non-numeric text.
 */
package com.jalmerio.storyh5.common.utils;

public class StrUtil {

    public static String null2Str(String str) {
        return str == null ? "" : str;
    }

    public static int str2Int(String str) {
        try {
            return Integer.parseInt(null2Str(str).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
