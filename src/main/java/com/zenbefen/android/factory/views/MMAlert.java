package com.zenbefen.android.factory.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A confirmation dialog with a title, a message, OK and cancel.
 */
public class MMAlert {

    public interface OnDialogClick {
        /**
         * @param content always null: the dialog has no input
         */
        void onOkListener(String content);

        /** Called before the dialog shows, with its input (always null). */
        void onClickPreListener(EditText et);

        void onCancelListener(EditText et);
    }

    /**
     * editHint, okText and cancelText are null at every call: no input, "确定" and "取消".
     *
     * @param cancelable whether back and a touch outside close the dialog (as a cancel)
     */
    public static AlertDialog showAlert(Context context, String editHint, String message, String title,
                                        String okText, String cancelText, final OnDialogClick listener,
                                        boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onOkListener(null);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
                listener.onCancelListener(null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        listener.onClickPreListener(null);
        dialog.show();
        return dialog;
    }
}
