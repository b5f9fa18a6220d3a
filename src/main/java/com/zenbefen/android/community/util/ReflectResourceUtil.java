package com.zenbefen.android.community.util;

import android.content.Context;

/**
 * Looks the app's resources up by name; 0 when there is none.
 */
public class ReflectResourceUtil {

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    /**
     * Looks only in the app's own package; getIdentifier gives 0 when no resource of that name and
     * type exists.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
