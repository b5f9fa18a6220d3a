// Stand-in for the host app framework's pager tab strip: a row of titled tabs that follows a ViewPager.
package com.dingdone.baseui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * One tab per page of the bound ViewPager, titled by the adapter's getPageTitle and rebuilt when
 * the adapter reports a change. The current tab is selected and checked (for the text colours),
 * and a line under it follows the pager while it scrolls. Clicking a tab shows its page.
 */
public class DDPagerTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private int currentPosition;
    private float currentOffset;
    private int indicatorStyle;
    private int indicatorColor = Color.parseColor("#76B8D7");
    private int textSizeSp = 14;
    private ColorStateList textColor = ColorStateList.valueOf(Color.DKGRAY);
    private boolean shouldExpand;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public DDPagerTabStrip(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 0: the line spans the whole tab; any other value: it spans the title text only. */
    public void setIndicatorStyle(int style) {
        indicatorStyle = style;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** Title size in sp. */
    public void setTextSize(int sp) {
        textSizeSp = sp;
        updateTabs();
    }

    /** true: the tabs share the width equally; false: each is as wide as its title and they scroll. */
    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
        updateTabs();
    }

    public void setTabTextColor(ColorStateList colors) {
        textColor = colors;
        updateTabs();
    }

    /** Listener that receives the pager's page events through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.getAdapter().registerDataSetObserver(adapterObserver);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                currentOffset = offset;
                scrollToTab(position, offset);
                invalidate();
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentPosition = pager.getCurrentItem();
                    currentOffset = 0;
                    scrollToTab(currentPosition, 0);
                    invalidate();
                }
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            CheckedTextView tab = new CheckedTextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        currentPosition = Math.min(pager.getCurrentItem(), Math.max(adapter.getCount() - 1, 0));
        currentOffset = 0;
        updateTabs();
    }

    private void updateTabs() {
        int current = pager == null ? -1 : pager.getCurrentItem();
        int padding = shouldExpand ? 0 : (int) (12 * density);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            CheckedTextView tab = (CheckedTextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setTextColor(textColor);
            tab.setSelected(i == current);
            tab.setChecked(i == current);
        }
        invalidate();
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRect(0, height - Math.max(1, (int) density), tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = lineLeft(tab), right = lineRight(tab);
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0 && next != null) {
            left += currentOffset * (lineLeft(next) - left);
            right += currentOffset * (lineRight(next) - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - 3 * density, right, height, paint);
    }

    private float lineLeft(View tab) {
        return indicatorStyle == 0 ? tab.getLeft() : (tab.getLeft() + tab.getRight() - textWidth(tab)) / 2f;
    }

    private float lineRight(View tab) {
        return indicatorStyle == 0 ? tab.getRight() : (tab.getLeft() + tab.getRight() + textWidth(tab)) / 2f;
    }

    private float textWidth(View tab) {
        CheckedTextView t = (CheckedTextView) tab;
        return Math.min(t.getPaint().measureText(t.getText().toString()), tab.getWidth());
    }
}
