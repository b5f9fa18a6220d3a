/*
 * Wraps an XListView and a DDCoverLayer in one LinearLayout and switches between them as data
 * arrives. Loading is handed to a DataLoadListener: firstLoad, pull-to-refresh, the cover's reload
 * buttons and the list's load-more all call its onLoadMore, passing true from every path except
 * load-more, which passes false. The caller sets the listener and adapter before loading. It then
 * reports the outcome through showData, showFailure, showEmpty or showReConnect, which reveal the
 * list or hide it behind the cover. stopListRefresh then ends the list's header and footer
 * animations after a delay.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dingdone.baseui.widget.DDCoverLayer;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.PauseOnScrollListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.factory.views.xlistview.IXListViewListener;
import com.zenbefen.android.factory.views.xlistview.XListView;

public class ListViewLayout extends LinearLayout implements IXListViewListener {
    private View view;
    private Context mContext;
    private View headerView;
    private XListView listView;
    private DDCoverLayer coverLayer;
    public DataListAdapter adapter;

    private Handler mHandler = new Handler();
    private DataLoadListener listLoadCall;
    /**
     * Set by the first non-local firstLoad so that later firstLoad calls only check whether an
     * automatic refresh is due.
     */
    private boolean isLoad = false;
    /**
     * Set only by setEmptyText("-1") and never cleared here. While true, an empty adapter shows
     * the empty list instead of the cover's empty view.
     */
    private boolean isIgnoreEmpty = false;

    /**
     * When true, firstLoad never sets isLoad, so every firstLoad call starts a full load again.
     */
    private boolean isLocal;

    public ListViewLayout(Context context, int topMargin, int bottomMargin) {
        super(context, null);
        this.mContext = context;
        init(topMargin, bottomMargin);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(0, 0);

    }

    public void init(int topMargin, int bottomMargin) {
        // Inflated without a parent; it is attached to this layout at the end of init with
        // MATCH_PARENT in both directions.
        view = LayoutInflater.from(mContext).inflate(R.layout.xlistview_layout, null);
        listView = (XListView) view.findViewById(R.id.list_view);
        listView.init(topMargin, bottomMargin);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // The list stays hidden so the cover shows until showData makes the list visible.
        listView.setVisibility(View.GONE);

        coverLayer = (DDCoverLayer) view.findViewById(R.id.coverlayer_layout);
        initCover();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    private void initCover() {
        // One listener serves the empty, failure and reconnect views. It shows the loading
        // spinner, hides the list and, 1000 ms later, asks the listener for a load with true.
        // listLoadCall must be set before a cover button is tapped.
        OnClickListener reloadListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                coverLayer.showLoading();
                listView.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listLoadCall.onLoadMore(ListViewLayout.this, true);
                    }
                }, 1000);
            }
        };
        coverLayer.setEmptyClickListener(reloadListener);
        coverLayer.setFailureClickLisntener(reloadListener);
        coverLayer.setReConnectClickListener(reloadListener);
    }

    public ColorStateList getTabTextColor() {
        int checkedColor = Color.WHITE;
        int unCheckedColor = Color.parseColor("#999999");
        // The first row matches any unchecked state and the second a checked one, so the text is
        // gray (#999999) unless checked, when it is white.
        int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int[] colors = {unCheckedColor, checkedColor};
        return new ColorStateList(states, colors);
    }

    private Drawable getButtonColor() {
        int buttonBgColor = Color.parseColor("#3B9AC6");
        int buttonBgUnCheckedColor = Color.parseColor("#dddddd");
        //设置按钮两种状态下的背景
        StateListDrawable stateListDrawable = new StateListDrawable();
        try {
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(buttonBgColor));
            // StateListDrawable picks the first matching entry, and an empty state array matches
            // every state, so this fallback must be added after the checked entry.
            stateListDrawable.addState(new int[]{}, new ColorDrawable(buttonBgUnCheckedColor));
        } catch (Exception e) {

        }
        return stateListDrawable;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        getListView().addHeaderView(headerView);
    }

    public void setEmptyText(String emptyText) {
        // Only the exact text "-1" changes anything; the text itself is not stored or shown.
        // Load-more is switched off for any argument.
        if (TextUtils.equals("-1", emptyText)) {
            isIgnoreEmpty = true;
        }

        listView.setPullLoadEnable(false);

    }


    public void setScrollListener(PauseOnScrollListener scrollListener) {
        listView.setOnScrollListener(scrollListener);
    }

    public XListView getListView() {
        return listView;
    }

    public DataListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DataListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        // Gives the adapter a back-reference to this layout; the adapter must not be null.
        adapter.setListView(this);
    }

    public void setListLoadCall(DataLoadListener listLoadCall) {
        this.listLoadCall = listLoadCall;
    }

    /**
     * Does nothing without a listener. The first call loads with true. Later calls, unless isLocal
     * kept isLoad false, only re-check refresh staleness.
     */
    public void firstLoad() {
        if (listLoadCall == null) return;
        if (!isLoad) {
            if (!isLocal) isLoad = true;//默认为false
            listLoadCall.onLoadMore(this, true);
        } else {
            checkToRefreshList();
        }
    }

    @Override
    public void onRefresh() {
        if (listLoadCall != null) {
            listLoadCall.onLoadMore(this, true);
        }
    }


    public void updateRefreshTime(String time) {
        listView.setRefreshTime(time);
    }

    public void updateRefreshTime() {
        // Stores epoch milliseconds as a decimal string, which checkToRefreshList reads back with
        // Long.parseLong.
        listView.setRefreshTime(System.currentTimeMillis() + "");
    }


    /**
     * Acts only while Variable.NEWS_CAN_CHECKREFRESH is false and a refresh time has been stored.
     * Elapsed time is now minus the stored time; for example, a time stored 90,000 ms ago
     * refreshes if NEWS_CHECKREFRESH_TIME is below 90,000.
     */
    public void checkToRefreshList() {
        if (!Variable.NEWS_CAN_CHECKREFRESH) {
            String refresh_time = listView.getRefreshTime();
            if (!TextUtils.isEmpty(refresh_time)) {
                Long timebetween = System.currentTimeMillis() - Long.parseLong(refresh_time);
                if (timebetween > Variable.NEWS_CHECKREFRESH_TIME) {
                    // Shows the header spinner at 60 scaled by Variable.DESITY (60 × 2.0 gives
                    // 120), jumps to the top, then reloads as a pull-to-refresh would.
                    listView.showRefreshProgress((int) (60 * Variable.DESITY));
                    listView.setSelection(0);
                    onRefresh();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (listLoadCall != null) {
            listLoadCall.onLoadMore(this, false);
        }
    }

    public void setProgressBarColor(int color) {
        // Shows the loading state right away, so calling this also puts up the spinner.
        coverLayer.setProgressColor(color);
        coverLayer.showLoading();
    }

    public void showFailure() {
        // Both header and footer are stopped, after the usual 500 ms delay.
        stopListRefresh(true);
        listView.setVisibility(View.GONE);
        coverLayer.showFailure();
    }

    public void showEmpty() {
        listView.setVisibility(View.GONE);
        coverLayer.showEmpty();
    }

    public void showReConnect() {
        listView.setVisibility(View.GONE);
        coverLayer.showReConnect();
    }

    public void showData(boolean isHideRefresh) {
        coverLayer.hideAll();
        // Example: with an empty adapter and a visible header, the list is shown so the header
        // stays on screen. With an empty adapter and no visible header, the cover's empty view
        // appears unless isIgnoreEmpty is set.
        if (adapter.isEmpty()) {
            if (headerView != null && headerView.getVisibility() == View.VISIBLE) {

                listView.setVisibility(View.VISIBLE);
                stopListRefresh(isHideRefresh);
                return;
            }
            if (!isIgnoreEmpty) {
                showEmpty();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        stopListRefresh(isHideRefresh);
    }

    public void stopListRefresh(final boolean isHideRefresh) {//loading时刷新，需要隐藏头部
        // Runs 500 ms later on this view's handler. The header stops only when isHideRefresh is
        // true; the footer's load-more always stops.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHideRefresh) {
                    listView.stopRefresh();
                }
                listView.stopLoadMore();
            }
        }, 500);
    }

    public void showRefreshProgress(int height) {
        listView.showRefreshProgress(height);
    }

    public void setRefreshTime(String refreshTime) {
        listView.setRefreshTime(refreshTime);
    }

    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    public void setPullRefreshEnable(boolean enable) {
        listView.setPullRefreshEnable(enable);
    }

    public View getView() {
        // Returns this layout itself, not the inflated child.
        return this;
    }

}
