package com.zenbefen.android.factory.views.xlistview;

/**
 * What an XListView asks for: a refresh (pulled down) or the next page (footer).
 */
public interface IXListViewListener {
    void onRefresh();

    /**
     * Asked again only once stopLoadMore() has cleared the loading state.
     */
    void onLoadMore();
}
