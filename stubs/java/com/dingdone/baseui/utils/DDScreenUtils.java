// Stand-in for the host app framework's screen size helpers.
package com.dingdone.baseui.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts sizes for the current display.
 */
public class DDScreenUtils {

    /** dp to pixels. */
    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    /** A size designed for a 320 px wide screen, scaled to this screen's width. */
    public static int to320(int size) {
        return Math.round(size * metrics().widthPixels / 320f);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
