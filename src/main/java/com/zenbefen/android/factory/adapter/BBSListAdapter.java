/*
 * Binds each CommunityBBSBean from the inherited items list into a single inflated layout, reusing
 * its views through a ViewHolder kept in the view's tag. A section-title bean shows only its
 * title, on a grey background. Any other bean shows the board row on white: an icon sized from the
 * screen width, the board name, follower and post counts, and a click that opens
 * CommunityForDetails with the bean's id.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

/**
 * Board rows (icon, title, follower and post counts) that open the board page. A bean whose tag
 * is "1" is a section title row. The board tab (isfromBBS true) and the followed-boards screen
 * (false) render the same rows.
 */
public class BBSListAdapter extends DataListAdapter {
    private final Context context;

    public BBSListAdapter(Context context, boolean isfromBBS) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element of items must be a CommunityBBSBean, or this cast fails.
        final CommunityBBSBean bean = (CommunityBBSBean) items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The view is inflated without a parent and is only attached later, by the list
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.community_bbs_content_item, null);
            holder.mainRL = convertView.findViewById(R.id.bbs_item_main);
            holder.topIV = (ImageView) convertView.findViewById(R.id.bbs_item_top_img);
            holder.nameTV = (TextView) convertView.findViewById(R.id.bbs_item_name);
            holder.attentionTV = (TextView) convertView.findViewById(R.id.bbs_item_content_attentionNum);
            holder.commentTV = (TextView) convertView.findViewById(R.id.bbs_item_content_comment);
            holder.tipTV = convertView.findViewById(R.id.bbs_content_item_tip);
            holder.titleTV = (TextView) convertView.findViewById(R.id.bbs_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // One layout for both kinds of row: each branch sets both parts, since a recycled view
        // may come from the other kind.
        if (TextUtils.equals("1", bean.getTag())) {
            holder.titleTV.setText(bean.getTitle());
            holder.titleTV.setVisibility(View.VISIBLE);
            holder.mainRL.setVisibility(View.GONE);
            // The listener is cleared so that a recycled board row, now hidden, keeps no click
            // bound to an earlier board.
            holder.mainRL.setOnClickListener(null);
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
            return convertView;
        }
        holder.mainRL.setVisibility(View.VISIBLE);
        holder.titleTV.setVisibility(View.GONE);
        // The tip view is hidden on every board row.
        holder.tipTV.setVisibility(View.GONE);
        holder.nameTV.setText(bean.getTitle());
        // An empty or missing count is shown as "0".
        holder.attentionTV.setText(TextUtils.isEmpty(bean.getCares_num()) ? "0" : bean.getCares_num());
        holder.commentTV.setText(TextUtils.isEmpty(bean.getAll_post_num()) ? "0" : bean.getAll_post_num());
        // The icon side is 11% of the screen width, truncated; for example, a WIDTH of 1080 gives
        // 118 px. The same size is passed to loadImage so the picture is fetched at the size it is
        // shown.
        int size = (int) (Variable.WIDTH * 0.11);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.topIV.getLayoutParams();
        lp.width = size;
        lp.height = size;
        holder.topIV.setLayoutParams(lp);
        CommunityCommonUtil.loadImage(context, bean.getPicUrl(), holder.topIV, size, size, R.drawable.community_module_list_default);
        convertView.setBackgroundColor(Color.WHITE);
        // A new listener is set on each bind and captures this position's bean, so a recycled row
        // opens the board it currently shows.
        holder.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", bean.getId());
                Go2Util.goTo(context, CommunityCommonUtil.join("CommunityForDetails"), "", "", bundle);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        View mainRL;
        ImageView topIV;
        TextView nameTV;
        TextView attentionTV;
        TextView commentTV;
        View tipTV;
        TextView titleTV;
    }
}
