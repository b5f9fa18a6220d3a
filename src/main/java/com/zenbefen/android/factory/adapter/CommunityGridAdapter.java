/*
 * Supplies a grid with cells built in code. The first boardCount() positions show a board's
 * picture and title, and one extra last position shows the "更多" cell with an oval in the main
 * colour. A board cell opens the CommunityForDetails screen with the board's id in the bundle. The
 * last cell only sends CommunityLifeFragment.STATE as an empty message through the handler given
 * to the constructor. Cells are recycled between both kinds, so every bind sets the name, the
 * picture and the click listener again.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.CommunityLifeFragment;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.List;

/**
 * The board grid of the life page: up to MAX_BOARDS board cells (icon and name, opening the
 * board) followed by a "更多" cell that sends message CommunityLifeFragment.STATE to the
 * handler, which switches to the board tab.
 */
public class CommunityGridAdapter extends BaseAdapter {
    /**
     * Caps the number of board cells; boards after the seventh are not shown.
     */
    private static final int MAX_BOARDS = 7;
    private final Context context;
    /**
     * Held by reference, not copied, so a change to the caller's list appears after
     * notifyDataSetChanged.
     */
    private final List<CommunityBBSBean> boards;
    private final Handler handler;

    public CommunityGridAdapter(Context context, List<CommunityBBSBean> boards, Handler handler) {
        this.context = context;
        this.boards = boards;
        this.handler = handler;
    }

    private int boardCount() {
        return Math.min(boards.size(), MAX_BOARDS);
    }

    @Override
    public int getCount() {
        // One cell more than the shown boards: 10 boards give 7 + 1 = 8 cells, and an empty list
        // gives only the last cell.
        return boardCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null for the last cell, which has no bean.
        return position < boardCount() ? boards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 12% of Variable.WIDTH, truncated: a width of 1080 gives 129 px. Only a cell built in
        // this call gets this size; a recycled cell keeps the size it was built with.
        int iconSize = (int) (Variable.WIDTH * 0.12);
        LinearLayout cell;
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = (int) (8 * density);
            cell.setPadding(0, pad, 0, pad);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView iconIV = new ImageView(context);
            iconIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(iconIV, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView nameTV = new TextView(context);
            nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            nameTV.setTextColor(Color.parseColor("#333333"));
            nameTV.setSingleLine(true);
            nameTV.setEllipsize(TextUtils.TruncateAt.END);
            nameTV.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) (6 * density);
            cell.addView(nameTV, lp);
        }
        // Relies on the order used when building the cell: icon at child 0, name at child 1.
        ImageView iconIV = (ImageView) cell.getChildAt(0);
        TextView nameTV = (TextView) cell.getChildAt(1);
        if (position < boardCount()) {
            final CommunityBBSBean bean = boards.get(position);
            nameTV.setText(bean.getTitle());
            // A null picUrl leaves only the placeholder, because CommunityCommonUtil.loadImage
            // adds a URL only when the ImageData is non-null.
            CommunityCommonUtil.loadImage(context, bean.getPicUrl(), iconIV, iconSize, iconSize, R.drawable.community_module_list_default);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getId());
                    Go2Util.goTo(context, CommunityCommonUtil.join("CommunityForDetails"), "", "", bundle);
                }
            });
        } else {
            nameTV.setText("更多");
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Replaces any board picture that a recycled cell still shows.
            circle.setColor(ConfigureUtils.getMainColor(null));
            iconIV.setImageDrawable(circle);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carries no arguments; only the what code is set.
                    handler.sendEmptyMessage(CommunityLifeFragment.STATE);
                }
            });
        }
        return cell;
    }
}
