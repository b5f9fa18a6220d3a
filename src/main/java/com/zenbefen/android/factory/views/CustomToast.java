package com.zenbefen.android.factory.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen. The style code tells what the message is about:
 * 0 plain, 100 a hint, 101 a failure (shown longer), 102 a success.
 */
public class CustomToast {
    private static Toast toast;

    public static void showToast(Context context, String text, int style) {
        showToast(context, text, style == 101 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, style);
    }

    public static void showToast(Context context, int resId, int style) {
        showToast(context, context.getString(resId), style);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static void showToast(Context context, String text, int duration, int style) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A new message replaces the one still showing instead of queueing behind it.
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast alive after a screen closes.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}
