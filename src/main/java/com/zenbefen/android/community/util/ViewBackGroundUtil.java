package com.zenbefen.android.community.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle backgrounds built in code. Sizes are in dp.
 */
public class ViewBackGroundUtil {

    /**
     * A rounded rectangle filled with fillColor, framed by a line of strokeWidth in strokeColor.
     */
    public static Drawable myCustomShape(int radius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        // radius and strokeWidth are whole dp and are rounded to pixels by toDip.
        shape.setCornerRadius(Util.toDip(radius));
        shape.setColor(fillColor);
        shape.setStroke(Util.toDip(strokeWidth), strokeColor);
        return shape;
    }

    /**
     * Same, with a frame of strokeWidth dp (fractions allowed) drawn dashed in dashes of
     * dashWidth dp, or as a solid line when dashWidth is 0.
     */
    public static Drawable myCustomShape(int radius, int fillColor, double strokeWidth, int dashWidth, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Util.toDip(radius));
        shape.setColor(fillColor);
        // The gap equals the dash. A dash width of 0 makes GradientDrawable draw a solid line.
        float dash = Util.dip2px(dashWidth);
        // Fractions round to pixels: 0.5 dp at density 3 gives 1.5 + 0.5, so 2 px.
        shape.setStroke(Util.dip2px((float) strokeWidth), strokeColor, dash, dash);
        return shape;
    }
}
