package com.zenbefen.android.community.constants;

import android.widget.AbsListView;

import com.zenbefen.android.community.util.ImageLoaderUtil;

/**
 * Holds back image loading while a list flings and lets it go on once the list slows down.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and idle both resume loading; only a fling pauses it.
        if (scrollState == SCROLL_STATE_FLING) {
            ImageLoaderUtil.pause();
        } else {
            ImageLoaderUtil.resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
