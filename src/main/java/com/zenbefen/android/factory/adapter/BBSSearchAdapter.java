/*
 * Builds the rows of a recent-search list in code, one TextView per stored word, and sets what
 * each row's tap does. A word row copies its word into the shared search EditText and then sends a
 * broadcast limited to this package, with "name" = "search". A row whose title is null or empty
 * deletes the CommunityBBSBean rows through the shared DDSqlite and then calls clearData. Rows are
 * recycled, so every bind sets text, gravity, colour and listener again.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dingdone.base.db.DDSqlite;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.factory.CommunitySearchActivity;
import com.zenbefen.android.factory.bean.CommunityBBSBean;

import java.util.ArrayList;

/**
 * The recent search words (titles of the stored CommunityBBSBean rows). A tap on a word puts it
 * in the search box and asks the search screen to search; the last row, with an empty title,
 * clears the history.
 */
public class BBSSearchAdapter extends DataListAdapter {
    private final Context context;
    private final int textColor;
    private final EditText searchET;
    private final DDSqlite db;

    /**
     * @param textColor colour of the words written as six decimal digits read as RGB hex, e.g.
     *                  333333 for #333333
     */
    public BBSSearchAdapter(Context context, ArrayList<CommunityBBSBean> data, int textColor, EditText searchET, DDSqlite db) {
        this.context = context;
        // Converted once here, so each bind only applies a ready colour int.
        this.textColor = toColor(textColor);
        this.searchET = searchET;
        this.db = db;
    }

    /**
     * Formats the number as zero-padded decimal and parses the result as hex: 333333 gives
     * "#333333" and 999 gives "#000999". Only the digits 0-9 can appear. A negative value, or one
     * with more than six digits, yields a string that Color.parseColor rejects with
     * IllegalArgumentException.
     */
    private static int toColor(int rgbDigits) {
        return Color.parseColor(String.format("#%06d", rgbDigits));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView wordTV;
        // Any recycled TextView is reused as it is; the styling below runs only when a new one is
        // built, since a recycled view got it when it was created.
        if (convertView instanceof TextView) {
            wordTV = (TextView) convertView;
        } else {
            wordTV = new TextView(context);
            // 12 dp in pixels, e.g. 24 px at density 2.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            wordTV.setPadding(pad, pad, pad, pad);
            wordTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            wordTV.setSingleLine(true);
            wordTV.setEllipsize(TextUtils.TruncateAt.END);
            wordTV.setBackgroundColor(Color.WHITE);
            wordTV.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final String word = ((CommunityBBSBean) items.get(position)).getTitle();
        if (TextUtils.isEmpty(word)) {
            wordTV.setText("清除历史记录");
            wordTV.setGravity(Gravity.CENTER);
            wordTV.setTextColor(Color.parseColor("#999999"));
            wordTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes with a null where clause and then calls clearData, so the stored
                    // history and the shown list are emptied in the same tap.
                    db.deleteByWhere(CommunityBBSBean.class, null);
                    clearData();
                }
            });
        } else {
            wordTV.setText(word);
            wordTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            wordTV.setTextColor(textColor);
            wordTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchET.setText(word);
                    // Places the cursor after the last character of the inserted word.
                    searchET.setSelection(word.length());
                    Intent intent = new Intent(CommunitySearchActivity.BROADCAST_ACTION);
                    // Limits delivery to receivers in this app's own package.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("name", "search");
                    context.sendBroadcast(intent);
                }
            });
        }
        return wordTV;
    }
}
