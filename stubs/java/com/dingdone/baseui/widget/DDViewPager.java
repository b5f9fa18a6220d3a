// Stand-in for the host app framework's view pager: a plain support ViewPager.
package com.dingdone.baseui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The host's ViewPager.
 */
public class DDViewPager extends ViewPager {

    public DDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
