package com.zenbefen.android.factory.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.CommunityModuleNoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One line that shows the titles of a board's notices one after another: every few seconds the
 * current title slides up and the next one comes in from below. Text size and colour are the
 * TextView's own.
 */
public class VerticalScrollTextView extends TextView {
    private static final long INTERVAL = 3000;
    private static final long SCROLL_DURATION = 500;

    private final List<CommunityModuleNoticeBean> list = new ArrayList<>();
    private int index;
    /** 0 while a title stands still, rising to 1 as it slides out. */
    private float fraction;
    private ValueAnimator animator;
    private boolean attached;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(SCROLL_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fraction = 0;
                    index = (index + 1) % list.size();
                    setText(titleAt(index));
                    invalidate();
                    scheduleNext();
                }
            });
            animator.start();
        }
    };

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<CommunityModuleNoticeBean> notices) {
        stop();
        list.clear();
        list.addAll(notices);
        index = 0;
        fraction = 0;
    }

    /** Shows the first title and starts the scrolling (when there is more than one). */
    public void updateUI() {
        stop();
        index = 0;
        fraction = 0;
        setText(list.isEmpty() ? "" : titleAt(0));
        invalidate();
        scheduleNext();
    }

    private String titleAt(int i) {
        String title = list.get(i).getTitle();
        return title == null ? "" : title;
    }

    private void scheduleNext() {
        removeCallbacks(scroll);
        if (attached && list.size() > 1) {
            postDelayed(scroll, INTERVAL);
        }
    }

    private void stop() {
        removeCallbacks(scroll);
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (list.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = getCompoundPaddingTop()
                + (height - getCompoundPaddingTop() - getCompoundPaddingBottom() - fm.ascent - fm.descent) / 2f;
        float offset = fraction * height;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), height);
        float x = getCompoundPaddingLeft();
        canvas.drawText(fit(titleAt(index), paint, width), x, baseline - offset, paint);
        if (fraction > 0) {
            canvas.drawText(fit(titleAt((index + 1) % list.size()), paint, width), x, baseline - offset + height, paint);
        }
        canvas.restore();
    }

    private static String fit(String text, TextPaint paint, int width) {
        return width <= 0 ? text : TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END).toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        stop();
        fraction = 0;
        super.onDetachedFromWindow();
    }
}
