package com.zenbefen.android.community.constants;

/**
 * Asked by a list to load a page: the first page when isRefresh is true, else the next one.
 */
public interface DataLoadListener<T> {
    /**
     * The asking list is passed in, so one listener can serve several lists.
     */
    void onLoadMore(T listLayout, boolean isRefresh);
}
