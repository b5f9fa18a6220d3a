package com.zenbefen.android.community.constants;

import android.widget.BaseAdapter;

import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;

/**
 * Base of the module's list adapters: rows are kept in items; subclasses draw them in getView.
 * It declares no context, db or inflater, so inner adapters keep using their screen's own.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DataListAdapter extends BaseAdapter {
    // Raw list, so each subclass can keep rows of its own type.
    protected ArrayList items = new ArrayList();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when rows are cleared or added in front.
        return position;
    }

    /**
     * Adds the rows after the ones shown; a null list adds nothing.
     */
    public void appendData(ArrayList data) {
        if (data != null) {
            items.addAll(data);
        }
        // Notifies even for a null list, so the list redraws after an empty load too.
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Called by the ListViewLayout that shows this adapter; no adapter here needs it.
     */
    public void setListView(ListViewLayout listView) {
    }
}
