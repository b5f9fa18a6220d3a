/*
 * Builds the pull header as a fixed-height content row pinned to the bottom of a container. Touch
 * moves only the container's layout height, so growing it reveals the content from its lower edge.
 * onTouchEvent turns finger travel into that height and, on release, either starts a refresh or
 * animates the height back. The footer tap and the scroll callback share mPullLoading, so one page
 * request runs at a time. mPullRefreshing and mPullLoading are cleared only by stopRefresh(),
 * stopLoadMore() or disabling, so the listener must call the stop methods when its work ends.
 */
package com.zenbefen.android.factory.views.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.community.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header and a load-more footer, both built in code.
 * Pulling the top of the list down past the header's height and letting go asks the
 * IXListViewListener for a refresh; tapping the footer, or stopping a scroll at the end of the
 * list, asks it for the next page. stopRefresh() and stopLoadMore() end those states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Header states drive the arrow, spinner and hint in setHeaderState: NORMAL until the pull
     * passes mHeaderHeight, READY beyond it, and REFRESHING from release until stopRefresh().
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    /** The header grows by the finger's travel divided by this. */
    private static final float OFFSET_RATIO = 1.8f;
    /**
     * Milliseconds the header takes to settle after a release or stopRefresh().
     */
    private static final int SCROLL_DURATION = 250;

    private IXListViewListener mListViewListener;
    /** The caller's scroll listener; the list listens itself and passes every event on. */
    private OnScrollListener mScrollListener;
    /**
     * -1 means no finger is down; ACTION_MOVE then takes its own position as the start, so a move
     * with no ACTION_DOWN before it begins with a zero step.
     */
    private float mLastY = -1;

    /** The header row; the height of mHeaderContainer is how much of it shows. */
    private LinearLayout mHeaderView;
    private FrameLayout mHeaderContainer;
    private LinearLayout mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Full height of the header content, the height a pull must exceed to become READY, and where
     * a refreshing header settles.
     */
    private int mHeaderHeight;
    /**
     * -1 is no state, so the first setHeaderState(STATE_NORMAL) in initWithContext passes the
     * equality check and sets the texts.
     */
    private int mHeaderState = -1;
    private ValueAnimator mHeaderAnimator;
    private boolean mEnablePullRefresh = true;
    /**
     * Set from release (or showRefreshProgress) until stopRefresh(); while it is set, a release
     * starts no second refresh and dragging keeps the REFRESHING state.
     */
    private boolean mPullRefreshing = false;
    private String mRefreshTime;

    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    /**
     * Set by startLoadMore, cleared by stopLoadMore or by disabling; it blocks repeat onLoadMore
     * calls.
     */
    private boolean mPullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Registered through super because the override below only stores the caller's listener;
        // this is how idle scrolls reach the load-more check.
        super.setOnScrollListener(this);
        mHeaderHeight = Util.toDip(60);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        // The height starts at 0, which hides the header; setVisibleHeight later changes this same
        // LayoutParams object.
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        // The content keeps the full mHeaderHeight and sits at the container's bottom, so a
        // shorter container shows only the content's lower part.
        mHeaderContainer.addView(mHeaderContent,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));

        FrameLayout icon = new FrameLayout(context);
        mHeaderArrow = new ImageView(context);
        mHeaderArrow.setImageDrawable(arrowDrawable());
        icon.addView(mHeaderArrow, new FrameLayout.LayoutParams(Util.toDip(16), Util.toDip(24), Gravity.CENTER));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        icon.addView(mHeaderProgress, new FrameLayout.LayoutParams(Util.toDip(24), Util.toDip(24), Gravity.CENTER));
        mHeaderContent.addView(icon, new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(Util.toDip(10), 0, 0, 0);
        mHeaderHint = newText(context, 14);
        mHeaderTime = newText(context, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        mHeaderContent.addView(texts);
        setHeaderState(STATE_NORMAL);
        // Passing false makes the header row not selectable, so tapping it triggers no item click.
        addHeaderView(mHeaderView, null, false);

        LinearLayout footerView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setPadding(0, Util.toDip(14), 0, Util.toDip(14));
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(Util.toDip(20), Util.toDip(20));
        progressParams.rightMargin = Util.toDip(8);
        mFooterContent.addView(mFooterProgress, progressParams);
        mFooterHint = newText(context, 14);
        mFooterContent.addView(mFooterHint);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Sets the idle hint and hides the spinner before the footer is first shown.
        setFooterLoading(false);
        // Hidden until setPullLoadEnable(true); an empty footer row takes no room.
        mFooterContent.setVisibility(View.GONE);
        footerView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The wrapper stays in the list while mFooterContent is GONE, so getFooterViewsCount()
        // counts it, and while no other footer follows, it holds the last position.
        addFooterView(footerView, null, false);
        setFooterDividersEnabled(false);
    }

    /** Room kept above and below the rows (as padding). */
    public void init(int topMargin, int bottomMargin) {
        // Keeps the current left and right padding and replaces only top and bottom.
        setPadding(getPaddingLeft(), topMargin, getPaddingRight(), bottomMargin);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Only stores the listener, so the list's own listener from initWithContext stays installed.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE rather than GONE keeps the content's size; disabling also forces the height to
        // 0 and drops any refresh state without calling the listener.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
            setFooterLoading(false);
        }
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Ends the refresh state and folds the header away. */
    public void stopRefresh() {
        // Does nothing while no refresh runs, so repeated calls change nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            animateHeaderTo(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    /** @param time the time of the last refresh, in milliseconds as text */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        if (TextUtils.isEmpty(time)) {
            mHeaderTime.setVisibility(View.GONE);
            return;
        }
        // time must be decimal millisecond text, since Long.parseLong throws NumberFormatException
        // on anything else; the date is formatted in the device's default time zone.
        mHeaderTime.setText("上次更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time))));
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    public String getRefreshTime() {
        return mRefreshTime;
    }

    /** Shows the header in its refreshing state, height pixels tall, without asking for a refresh. */
    public void showRefreshProgress(int height) {
        // Cancelling a running settle animation first stops it from overwriting the height set
        // below.
        cancelHeaderAnimation();
        mPullRefreshing = true;
        setHeaderState(STATE_REFRESHING);
        setVisibleHeight(height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any settle animation, so the finger takes the height from
                // where it is.
                mLastY = ev.getRawY();
                cancelHeaderAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Only at the top of the list: downward moves grow the header, and while some
                // header shows, upward moves shrink it through the same call.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // Example: a 90 px downward step grows the header by 50 px (90 / 1.8).
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A release away from the first row leaves the header as it is.
                if (getFirstVisiblePosition() == 0) {
                    // With a threshold of 120 px, a release at 130 px starts a refresh and one at
                    // 110 px just folds the header away.
                    if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_REFRESHING);
                        mListViewListener.onRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // Always passed on, so the list still scrolls and handles clicks from the same events.
        return super.onTouchEvent(ev);
    }

    private void updateHeaderHeight(float delta) {
        // setVisibleHeight clamps at 0, so shrinking by more than the shown height just closes the
        // header.
        setVisibleHeight((int) delta + getVisibleHeight());
        if (!mPullRefreshing) {
            setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keep the growing header in view.
        setSelection(0);
    }

    /** After a pull: back to the header's height while refreshing, or away. */
    private void resetHeaderHeight() {
        int height = getVisibleHeight();
        // A closed header has nothing to animate, and a refreshing header at or below
        // mHeaderHeight is left where the user pushed it.
        if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
            return;
        }
        // A refreshing, over-pulled header goes back to mHeaderHeight; any other goes back to 0.
        animateHeaderTo(mPullRefreshing ? mHeaderHeight : 0);
    }

    private void animateHeaderTo(int target) {
        // Only one animator runs at a time; a new target replaces the old one partway through.
        cancelHeaderAnimation();
        mHeaderAnimator = ValueAnimator.ofInt(getVisibleHeight(), target);
        mHeaderAnimator.setDuration(SCROLL_DURATION);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setVisibleHeight, so the 0 clamp applies here too.
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private void cancelHeaderAnimation() {
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
            mHeaderAnimator = null;
        }
    }

    private int getVisibleHeight() {
        // The container's LayoutParams height is the visible height; it only ever holds a pixel
        // value of 0 or more.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // Skipping an unchanged state keeps the arrow rotation from restarting on every move
        // event.
        if (state == mHeaderState) {
            return;
        }
        mHeaderState = state;
        mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        // The rotation is absolute: READY turns the down arrow to point up, and every other state
        // turns it back.
        mHeaderArrow.animate().rotation(state == STATE_READY ? 180 : 0).setDuration(180).start();
        mHeaderHint.setText(state == STATE_READY ? "松开刷新" : state == STATE_REFRESHING ? "正在刷新" : "下拉刷新");
    }

    private void startLoadMore() {
        // Ignored while disabled or already loading, so taps and idle scrolls during a load send
        // only one onLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        mListViewListener.onLoadMore();
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(loading ? "正在加载" : "点击加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // A scroll that comes to rest on the last row asks for the next page.
        if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading && !mPullRefreshing
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // getCount() includes header and footer rows, so this needs at least one data row,
            // with the last position (the footer) on screen and no refresh running.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** A grey arrow pointing down (turned up when letting go would refresh). */
    private ShapeDrawable arrowDrawable() {
        // Coordinates are in a 16 by 24 box that PathShape scales to the drawable's bounds: a
        // shaft from x 6 to 10 reaching y 15, and a head from y 13 narrowing to its point at (8,
        // 24).
        Path path = new Path();
        path.addRect(6, 0, 10, 15, Path.Direction.CW);
        path.moveTo(1, 13);
        path.lineTo(15, 13);
        path.lineTo(8, 24);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 16, 24));
        drawable.getPaint().setColor(0xff999999);
        drawable.getPaint().setAntiAlias(true);
        // The intrinsic size matches the 16 by 24 box, so the arrow keeps its proportions.
        drawable.setIntrinsicWidth(Util.toDip(16));
        drawable.setIntrinsicHeight(Util.toDip(24));
        return drawable;
    }

    private TextView newText(Context context, int sp) {
        TextView text = new TextView(context);
        // Sizes are in sp, so they follow the user's font scale.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(0xff666666);
        return text;
    }
}
