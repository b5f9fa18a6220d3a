package com.zenbefen.android.community.util;

/**
 * Converts server texts to numbers.
 */
public class ConvertUtils {

    /**
     * The integer written in s, or def when s is empty or not an integer.
     */
    public static int toInt(String s, int def) {
        try {
            // A null s also gives def: parseInt throws NumberFormatException for null, as for
            // surrounding spaces.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
