// Stand-in for the host app framework's UI application class (the manifest's application): inflation and drawables by name.
package com.dingdone.baseui.context;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
     * The drawable resource with this name in the application's package, or null when there is
     * none. The modules pass a null context.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(String name, Context context) {
        Context ctx = getApp();
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return id == 0 ? null : ctx.getResources().getDrawable(id);
    }
}
