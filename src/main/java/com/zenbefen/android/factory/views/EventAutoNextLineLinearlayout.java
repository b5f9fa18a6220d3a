package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * With setShowAllChild(false) only the first row is shown. A HasNewLineListener hears once when
 * the children need more than one row.
 */
public class EventAutoNextLineLinearlayout extends LinearLayout {

    public interface HasNewLineListener {
        void hasNewLine();
    }

    private boolean showAllChild = true;
    private HasNewLineListener hasNewLineListener;
    private boolean newLineNotified;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<List<View>> rows = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();

    public EventAutoNextLineLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowAllChild(boolean showAllChild) {
        if (this.showAllChild != showAllChild) {
            this.showAllChild = showAllChild;
            requestLayout();
        }
    }

    /** Sets the listener (a later call replaces the earlier one) and lets it hear again. */
    public void addHasNewLineListener(HasNewLineListener listener) {
        this.hasNewLineListener = listener;
        this.newLineNotified = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
        int available = maxWidth == Integer.MAX_VALUE ? maxWidth : maxWidth - getPaddingLeft() - getPaddingRight();

        rows.clear();
        rowHeights.clear();
        List<View> row = null;
        int rowWidth = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (row == null || (rowWidth + cw > available && !row.isEmpty())) {
                if (row != null) {
                    rowHeights.add(rowHeight);
                }
                row = new ArrayList<>();
                rows.add(row);
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += cw;
            rowHeight = Math.max(rowHeight, ch);
            widest = Math.max(widest, rowWidth);
        }
        if (row != null) {
            rowHeights.add(rowHeight);
        }

        int shownRows = showAllChild ? rows.size() : Math.min(1, rows.size());
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < shownRows; i++) {
            height += rowHeights.get(i);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(), maxWidth);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));

        if (rows.size() > 1 && hasNewLineListener != null && !newLineNotified) {
            newLineNotified = true;
            // Told after this layout pass, as the listener may change other views.
            final HasNewLineListener listener = hasNewLineListener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.hasNewLine();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            boolean shown = showAllChild || i == 0;
            int rowHeight = rowHeights.get(i);
            int left = getPaddingLeft();
            for (View child : rows.get(i)) {
                if (!shown) {
                    // Rows after the first take no room and draw nothing.
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
                int childTop = top + lp.topMargin + (rowHeight - ch - lp.topMargin - lp.bottomMargin) / 2;
                child.layout(left + lp.leftMargin, childTop, left + lp.leftMargin + cw, childTop + ch);
                left += cw + lp.leftMargin + lp.rightMargin;
            }
            if (shown) {
                top += rowHeight;
            }
        }
    }
}
