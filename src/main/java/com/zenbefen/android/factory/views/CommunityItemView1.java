/*
 * Renders one forum post row. The constructor inflates the row layout. The adapter then calls
 * setImageSize, initView and setData in that order. initView looks up three badge images on top of
 * the base views. setData shows each badge only when its flag is "1" and writes the comment count
 * in a shortened form.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityDataBean;

import java.text.DecimalFormat;

/**
 * Description:带有2个图片的帖子
 */
public class CommunityItemView1 extends CommunityBaseItemView {


    public CommunityItemView1(Context context) {
        super(context);
        init();
    }

    /**
     * Inflating with a null root drops the layout_ attributes of the XML root element, so the
     * inflated tree is added here with this view's default child layout params.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.community_view_item_1, null);
        addView(view);
    }

    @Override
    public void setImageSize() {
        // Only the avatar size is set here, at 6.25% of the screen width; for example, a WIDTH of
        // 1080 gives 67 px.
        avatar_w = (int) (Variable.WIDTH * 0.0625);
    }

    @Override
    public void initView(CommunityItemViewHolder holder, View convertView, boolean showForum) {
        super.initView(holder, convertView, showForum);
        // These three badge views come from this row's own layout and are stored in the shared
        // holder so that setData can toggle them on later binds.
        holder.view_item_sign_img1 = (ImageView) convertView.findViewById(R.id.view_item_sign_img1);
        holder.view_item_sign_img2 = (ImageView) convertView.findViewById(R.id.view_item_sign_img2);
        holder.view_item_sign_img3 = (ImageView) convertView.findViewById(R.id.view_item_sign_img3);
    }

    @Override
    public void setData(CommunityItemViewHolder holder, CommunityDataBean bean) {
        super.setData(holder, bean);
        //置顶
        if (!TextUtils.isEmpty(bean.getIs_top()) && TextUtils.equals("1", bean.getIs_top())) {
            Util.setVisibility(holder.view_item_sign_img1, View.VISIBLE);
        } else {
            Util.setVisibility(holder.view_item_sign_img1, View.GONE);
        }

        //热门
        if (!TextUtils.isEmpty(bean.getIs_hot()) && TextUtils.equals("1", bean.getIs_hot())) {
            Util.setVisibility(holder.view_item_sign_img2, View.VISIBLE);
        } else {
            Util.setVisibility(holder.view_item_sign_img2, View.GONE);
        }

        //精
        if (!TextUtils.isEmpty(bean.getIs_essence()) && TextUtils.equals("1", bean.getIs_essence())) {
            Util.setVisibility(holder.view_item_sign_img3, View.VISIBLE);
        } else {
            Util.setVisibility(holder.view_item_sign_img3, View.GONE);
        }

        /**
         * 设置评论数
         */
        if (holder.view_item_comment_tv != null) {
            // Counts below 1000 are shown as received. Up to 9999 they become thousands with one
            // decimal and "k", for example "1500" gives "1.5k". Up to 99999 they become
            // ten-thousands with "w", for example "12345" gives "1.2w". Anything larger shows
            // "10w+". A null, empty or "0" count shows "0". A non-numeric count makes
            // Double.parseDouble throw NumberFormatException, which is not caught here.
            String commentNum = bean.getComment_num();
            if (!TextUtils.isEmpty(commentNum) && !TextUtils.equals("0", commentNum.trim())) {
                Double num = Double.parseDouble(commentNum);
                DecimalFormat df = new DecimalFormat("######0.0");
                if (num < 1000) {
                    holder.view_item_comment_tv.setText(commentNum);
                } else if (num < 10000) {
                    holder.view_item_comment_tv.setText(df.format(num / 1000d) + "k");
                } else if (num < 100000) {
                    holder.view_item_comment_tv.setText(df.format(num / 10000d) + "w");
                } else {
                    holder.view_item_comment_tv.setText("10w+");
                }
            } else {
                holder.view_item_comment_tv.setText("0");
            }
        }

    }
}
