package com.zenbefen.android.community.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * Styled texts of post titles.
 */
public class SpannableStringUtil {
    private static final String NO_THEME = "无标题";
    private static final int NO_THEME_COLOR = 0xFF999999;

    /**
     * Sets title on textView, led by a small coloured label for each flag that is true:
     * 图 (pictures), 视频 (video), 精 (essence), 热 (hot), 顶 (top). An empty title shows
     * showNoTheme.
     */
    public static void setIdentification(Context context, TextView textView, String title, boolean isPicture,
            boolean isVideo, boolean isJing, boolean isRe, boolean isDing) {
        // Labels come first, always in this order, whatever the order of the flags.
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (isPicture) {
            appendLabel(text, "图", 0xFF5FB2E8);
        }
        if (isVideo) {
            appendLabel(text, "视频", 0xFF8C7BE0);
        }
        if (isJing) {
            appendLabel(text, "精", 0xFFF5A623);
        }
        if (isRe) {
            appendLabel(text, "热", 0xFFFF5A5A);
        }
        if (isDing) {
            appendLabel(text, "顶", 0xFF3CB371);
        }
        // SpannableStringBuilder.append keeps the spans of a Spanned, so the grey of showNoTheme
        // survives.
        text.append(TextUtils.isEmpty(title) ? showNoTheme(context) : title);
        textView.setText(text);
    }

    private static void appendLabel(SpannableStringBuilder text, String label, int color) {
        int start = text.length();
        // The spaces sit inside the span to pad the coloured box: " 图 " styles 3 characters.
        text.append(' ').append(label).append(' ');
        int end = text.length();
        // EXCLUSIVE_EXCLUSIVE, so text appended later does not take on the label's styles.
        text.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(0xFFFFFFFF), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This space lies outside the spans and keeps the label apart from the next label or the
        // title.
        text.append(' ');
    }

    /**
     * The greyed "无标题" shown for a row without a title.
     */
    public static CharSequence showNoTheme(Context context) {
        return addColor(context, NO_THEME, 0, NO_THEME.length(), NO_THEME_COLOR);
    }

    /**
     * text with the characters from start (inclusive) to end (exclusive) in color.
     */
    public static CharSequence addColor(Context context, String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // Needs 0 <= start <= end <= text.length(); otherwise setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
