package com.zenbefen.android.community.util;

/**
 * Looks classes up by name.
 */
public class ReflectUtil {

    /**
     * The class of that name, or null when there is none.
     */
    public static Class<?> getClass(String className) {
        try {
            // Initializes the class when found. Only ClassNotFoundException turns into null.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
