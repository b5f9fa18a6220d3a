// Stand-in for the host app framework's view injection: fills @InjectByName fields from a view tree.
package com.dingdone.baseui.utils;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each {@link InjectByName} field of the target (superclasses included) to the view under
 * root whose id resource name equals the field name. A missing view leaves the field as it was.
 */
public class Injection {

    public static void init(Object target, View root) {
        String pkg = root.getContext().getPackageName();
        for (Class<?> k = target.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!f.isAnnotationPresent(InjectByName.class)) {
                    continue;
                }
                int id = root.getResources().getIdentifier(f.getName(), "id", pkg);
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    Log.w("Injection", "no view with id " + f.getName());
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot inject " + f.getName(), e);
                }
            }
        }
    }
}
