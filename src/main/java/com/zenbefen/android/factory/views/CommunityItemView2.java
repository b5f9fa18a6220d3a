/*
 * Renders a post row with a single large cover image. setImageSize fixes the avatar and cover
 * dimensions from the screen width. initView adds the cover frame, cover image and three badge
 * views to the shared holder. setData sizes and loads the cover, shows a picture-count label when
 * there is more than one picture, and toggles the top, hot and essence badges the same way as the
 * other row types.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

/**
 * Description:带1张图片的帖子
 */
public class CommunityItemView2 extends CommunityBaseItemView {


    public CommunityItemView2(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.community_view_item_2, null);
        addView(view);
    }

    @Override
    public void setImageSize() {
        // The avatar takes 10% of the screen width. The cover spans the full width at 60% height;
        // for example, a WIDTH of 1080 gives a 108 px avatar and a 1080 x 648 cover.
        avatar_w = (int) (Variable.WIDTH * 0.1);
        indexpic_h = (int) (Variable.WIDTH * 0.6);
        indexpic_w = Variable.WIDTH;
    }

    @Override
    public void initView(CommunityItemViewHolder holder, View convertView, boolean showForum) {
        super.initView(holder, convertView, showForum);
        holder.view_item_3_fl = (FrameLayout) convertView.findViewById(R.id.view_item_3_fl);
        holder.view_item_3_content_divider = convertView.findViewById(R.id.view_item_3_content_divider);
        holder.view_item_3_iv = (ImageView) convertView.findViewById(R.id.view_item_3_iv);

        holder.view_item_sign_img1 = (ImageView) convertView.findViewById(R.id.view_item_sign_img1);
        holder.view_item_sign_img2 = (ImageView) convertView.findViewById(R.id.view_item_sign_img2);
        holder.view_item_sign_img3 = (ImageView) convertView.findViewById(R.id.view_item_sign_img3);
    }

    @Override
    public void setData(CommunityItemViewHolder holder, CommunityDataBean bean) {
        super.setData(holder, bean);
        /**
         * 设置图片大小
         */
        FrameLayout.LayoutParams iv_params = (FrameLayout.LayoutParams) holder.view_item_3_iv.getLayoutParams();
        iv_params.height = indexpic_h;
        iv_params.width = indexpic_w;
        holder.view_item_3_iv.setLayoutParams(iv_params);

        /**
         * 设置图片
         */
        if (bean.getIndex_pic() == null) {
            Util.setVisibility(holder.view_item_3_fl, View.GONE);
        } else {
            // The target width and height passed here are the same pixel values just written into
            // the layout params, so the load matches the on-screen box.
            CommunityCommonUtil.loadImage(mContext, bean.getIndex_pic(), holder.view_item_3_iv, indexpic_w, indexpic_h, 0);
            Util.setVisibility(holder.view_item_3_iv, View.VISIBLE);
            Util.setVisibility(holder.view_item_3_fl, View.VISIBLE);

            /**
             *设置图片数量
             */
            if (!TextUtils.isEmpty(bean.getPics_num())) {
                // The count label appears only when the value converts to a number above 1; for
                // example, "3" shows "3图". An empty string, "1" or "0" hides the label.
                int pic_num = ConvertUtils.toInt(bean.getPics_num(), 0);
                if (pic_num > 1) {
                    holder.view_item_iv_num.setText(pic_num + "图");
                    Util.setVisibility(holder.view_item_iv_num, View.VISIBLE);
                } else {
                    Util.setVisibility(holder.view_item_iv_num, View.GONE);
                }
            } else {
                Util.setVisibility(holder.view_item_iv_num, View.GONE);
            }
        }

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
    }
}
