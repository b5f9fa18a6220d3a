// Stand-in for the host app framework's view injection: fills @InjectByName fields from a view tree.
package com.dingdone.baseui.utils;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each {@link InjectByName} field of the target to the view under root whose id resource
 * name equals the field name.
 */
public class Injection {

    public static void init(Object target, View root) {
        String pkg = root.getContext().getPackageName();
        for (Field f : target.getClass().getDeclaredFields()) {
            if (!f.isAnnotationPresent(InjectByName.class)) {
                continue;
            }
            int id = root.getResources().getIdentifier(f.getName(), "id", pkg);
            try {
                f.setAccessible(true);
                f.set(target, root.findViewById(id));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot inject " + f.getName(), e);
            }
        }
    }
}
