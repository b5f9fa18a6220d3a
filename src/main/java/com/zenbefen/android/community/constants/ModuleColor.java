package com.zenbefen.android.community.constants;

import android.graphics.Color;

/**
 * A colour of the module settings, written "#RRGGBB" or "#AARRGGBB".
 */
public class ModuleColor {
    public String value;

    /**
     * The colour value; 0 (transparent) when the text is missing or not a colour.
     */
    public int getColor() {
        try {
            return Color.parseColor(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
