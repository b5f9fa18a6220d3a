package com.zenbefen.android.factory.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A confirmation dialog with a title, a message, OK and cancel; with an input hint it also asks
 * for a line of text, which OK hands to the listener.
 */
public class MMAlert {

    public interface OnDialogClick {
        /**
         * @param content the text typed in the input, or null when the dialog has no input
         */
        void onOkListener(String content);

        /** Called before the dialog shows, with its input (null when it has none). */
        void onClickPreListener(EditText et);

        void onCancelListener(EditText et);
    }

    /**
     * @param editHint   hint of an input line; null shows no input
     * @param okText     text of the OK button; null is "确定"
     * @param cancelText text of the cancel button; null is "取消"
     * @param cancelable whether back and a touch outside close the dialog (as a cancel)
     */
    public static AlertDialog showAlert(Context context, String editHint, String message, String title,
                                        String okText, String cancelText, final OnDialogClick listener,
                                        boolean cancelable) {
        final EditText input;
        if (editHint != null) {
            input = new EditText(context);
            input.setHint(editHint);
            input.setSingleLine(true);
        } else {
            input = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (input != null) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics());
            FrameLayout box = new FrameLayout(context);
            box.setPadding(pad, 0, pad, 0);
            box.addView(input);
            builder.setView(box);
        }
        builder.setPositiveButton(TextUtils.isEmpty(okText) ? "确定" : okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOkListener(input == null ? null : input.getText().toString());
                }
            }
        });
        builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(cancelable);
        // The cancel button, back and a touch outside all end here, once.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelListener(input);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        if (listener != null) {
            listener.onClickPreListener(input);
        }
        dialog.show();
        return dialog;
    }
}
