// Stand-in for the host app framework's cover layer: the loading / empty / failure / reconnect view over a list.
package com.dingdone.baseui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while it has nothing to show: a spinner while loading, or a message for no
 * data, a failed load and no network. A click on the empty, failure or reconnect state goes to
 * that state's listener (the cover itself is the clicked view). Hidden (GONE) until a show call.
 */
public class DDCoverLayer extends FrameLayout {

    private static final int LOADING = 0, EMPTY = 1, FAILURE = 2, RECONNECT = 3;

    private final ProgressBar progressBar;
    private final TextView messageView;
    private int state = LOADING;
    private OnClickListener emptyListener, failureListener, reConnectListener;

    public DDCoverLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener l = state == EMPTY ? emptyListener
                        : state == FAILURE ? failureListener
                        : state == RECONNECT ? reConnectListener : null;
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        setVisibility(GONE);
    }

    /** A cover fills all the room its parent offers, even where the parent asks it to wrap. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
    }

    private static int fill(int spec) {
        return MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) : spec;
    }

    public void showLoading() {
        show(LOADING, null);
    }

    public void showEmpty() {
        show(EMPTY, "无相关数据");
    }

    public void showFailure() {
        show(FAILURE, "加载失败，点击重试");
    }

    public void showReConnect() {
        show(RECONNECT, "网络未连接，点击重试");
    }

    public void hideAll() {
        setVisibility(GONE);
    }

    /** Tints the loading spinner. */
    @SuppressWarnings("deprecation")
    public void setProgressColor(int color) {
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.invalidate();
    }

    public void setEmptyClickListener(OnClickListener listener) {
        emptyListener = listener;
    }

    public void setFailureClickLisntener(OnClickListener listener) {
        failureListener = listener;
    }

    public void setReConnectClickListener(OnClickListener listener) {
        reConnectListener = listener;
    }

    private void show(int newState, String message) {
        state = newState;
        progressBar.setVisibility(message == null ? VISIBLE : GONE);
        messageView.setVisibility(message == null ? GONE : VISIBLE);
        messageView.setText(message);
        setVisibility(VISIBLE);
    }
}
