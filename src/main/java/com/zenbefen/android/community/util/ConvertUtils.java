package com.zenbefen.android.community.util;

/**
 * Converts server texts to numbers.
 */
public class ConvertUtils {

    /**
     * The integer written in s, or def when s is empty or not an integer.
     */
    public static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
