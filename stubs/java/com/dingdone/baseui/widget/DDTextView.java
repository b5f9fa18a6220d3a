// Stand-in for the host app framework's text view: a plain TextView.
package com.dingdone.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The host's TextView.
 */
public class DDTextView extends TextView {

    public DDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
