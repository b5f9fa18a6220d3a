// Stand-in for the host app framework's UI application class (the manifest's application): inflation and drawables by name.
package com.dingdone.baseui.context;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dingdone.base.context.DDApplication;

/**
 * The application class of the app, with the view helpers the modules use.
 */
public class DDUIApplication extends DDApplication {

    /** Inflates the layout with no parent. */
    public static View getView(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * The drawable resource with this name in the app package, or null when there is none.
     * A null context means the application.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(String name, Context context) {
        Context ctx = context != null ? context : getApp();
        if (ctx == null || TextUtils.isEmpty(name)) {
            return null;
        }
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return id == 0 ? null : ctx.getResources().getDrawable(id);
    }
}
