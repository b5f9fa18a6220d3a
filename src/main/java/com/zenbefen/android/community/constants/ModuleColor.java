package com.zenbefen.android.community.constants;

import android.graphics.Color;

/**
 * A colour of the module settings, written "#RRGGBB" or "#AARRGGBB".
 */
public class ModuleColor {
    public String value;

    public int getColor() {
        // Color.parseColor throws IllegalArgumentException for a text it cannot read.
        return Color.parseColor(value);
    }
}
