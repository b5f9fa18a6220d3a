/*
 * Renders an event sign-up row. It shows a square cover, the forum title as an outlined tag, a
 * title with inline markers, a participant count, start time, address, a price line and a status
 * pill. setImageSize derives the square cover size. initView fetches the event-specific views and
 * fixes the pill size once. setData fills every field on each bind, so values from a reused row
 * never carry over.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.ThemeUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

/**
 * Description: 报名样式
 */
public class CommunityItemView3 extends CommunityBaseItemView {

    public CommunityItemView3(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.community_view_item_3, null);
        addView(view);
    }

    @Override
    public void setImageSize() {
        /** 头像 */
        avatar_w = (int) (Variable.WIDTH * 0.125);
        // The cover is square: the screen width minus Util.dip2px(25.0f), split three ways. For
        // example, if that call returns 75 on a 1080 px screen, each side is (1080 - 75) / 3 =
        // 335.
        indexpic_h = (Variable.WIDTH - Util.dip2px(25.0f)) / 3;
        indexpic_w = indexpic_h;
    }

    @Override
    public void initView(CommunityItemViewHolder holder, View convertView, boolean showForum) {
        super.initView(holder, convertView, showForum);
        holder.view_item_content_rl_4 = (RelativeLayout) convertView.findViewById(R.id.view_item_content_rl_4);
        holder.view_item_4_iv = (ImageView) convertView.findViewById(R.id.view_item_4_iv);
        holder.view_item_4_members = (DDTextView) convertView.findViewById(R.id.view_item_4_members);
        holder.view_item_4_tv1 = (DDTextView) convertView.findViewById(R.id.view_item_4_tv1);
        holder.view_item_4_tv2 = (DDTextView) convertView.findViewById(R.id.view_item_4_tv2);
        holder.view_item_4_price = (DDTextView) convertView.findViewById(R.id.view_item_4_price);
        holder.view_item_4_state = (DDTextView) convertView.findViewById(R.id.view_item_4_state);

        // The status pill size is fixed once per created view at 18.5% of the width, with a 2.3:1
        // aspect ratio. A WIDTH of 1080 gives 199 x 86 px.
        holder.view_item_4_state.getLayoutParams().width = (int) (Variable.WIDTH * 0.185);
        holder.view_item_4_state.getLayoutParams().height = (int) ((Variable.WIDTH * 0.185) / 2.3);
    }


    @Override
    public void setData(CommunityItemViewHolder holder, CommunityDataBean bean) {
        super.setData(holder, bean);

        /**
         * 设置图片大小
         */
        LinearLayout.LayoutParams rl_p = (LinearLayout.LayoutParams) holder.view_item_content_rl_4.getLayoutParams();
        rl_p.height = indexpic_h;

        RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) holder.view_item_4_iv.getLayoutParams();
        iv_params.height = indexpic_h;
        iv_params.width = indexpic_w;
        holder.view_item_4_iv.setLayoutParams(iv_params);

        RelativeLayout.LayoutParams members_params = (RelativeLayout.LayoutParams) holder.view_item_4_members.getLayoutParams();
        // The participant label shares the pill's width but uses a flatter 3.7:1 ratio. A WIDTH of
        // 1080 gives 199 x 54 px.
        members_params.width = (int) (Variable.WIDTH * 0.185);
        members_params.height = (int) ((Variable.WIDTH * 0.185) / 3.7);
        holder.view_item_4_members.setLayoutParams(members_params);

        if (bean.getIndex_pic() == null) {
            // Without a cover URL, a bundled default logo is set explicitly, so a reused row does
            // not keep the previous event's picture.
            ThemeUtil.setImageResource(mContext, holder.view_item_4_iv, R.drawable.default_logo_50);

        } else {
            CommunityCommonUtil.loadImage(mContext, bean.getIndex_pic(), holder.view_item_4_iv, indexpic_w, indexpic_h, 0);
        }

        /**
         * 设置 模块和标题
         */
        holder.view_item_status.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(4, Color.WHITE, 1, ConfigureUtils.getMainColor(null)));
        holder.view_item_status.setPadding(Util.toDip(2), Util.toDip(1), Util.toDip(2), Util.toDip(1));

        holder.view_item_status.setText(bean.getForum_title());
        holder.view_item_status.setTextColor(ConfigureUtils.getMainColor(null));

        String act_title;
        // Defaulting the event title prefix to "" keeps the string concatenation below from
        // inserting the literal text "null".
        if (TextUtils.isEmpty(bean.getAct_title())) {
            act_title = "";
        } else {
            act_title = bean.getAct_title();
        }
        /**
         * 活动标题
         */
        if (holder.view_item_content != null) {
            String realTitle = act_title + bean.getTitle();

            //图片
            boolean isPicture = false;
            //视频
            boolean isVideo = false;
            //精
            boolean isJing = false;
            //热
            boolean isRe = false;
            //顶
            boolean isDing = false;

            // These flags are passed to SpannableStringUtil.setIdentification, which decorates the
            // combined title. The video flag depends only on a non-null video image, and the badge
            // flags use the usual exact "1" rule. isPicture is passed as false.
            if (bean.getVideoImg() != null) {
                isVideo = true;
            }
            if (!TextUtils.isEmpty(bean.getIs_essence()) && TextUtils.equals("1", bean.getIs_essence())) {
                isJing = true;
            }

            if (!TextUtils.isEmpty(bean.getIs_hot()) && TextUtils.equals("1", bean.getIs_hot())) {
                isRe = true;
            }

            if (!TextUtils.isEmpty(bean.getIs_top()) && TextUtils.equals("1", bean.getIs_top())) {
                isDing = true;
            }

            SpannableStringUtil.setIdentification(mContext, holder.view_item_content, realTitle,
                    isPicture, isVideo, isJing, isRe, isDing);
        }
        // An empty enroll count shows as "0人参与".
        holder.view_item_4_members.setText((TextUtils.isEmpty(bean.getEnroll_num()) ? "0" : bean.getEnroll_num()) + "人参与");

        String startTime = bean.getStart_time();
        long time;
        String f_time;
        try {
            // start_time is treated as seconds, and appending "000" turns the string into
            // milliseconds; for example, "1500000000" becomes 1500000000000. If parsing fails, as
            // with a null value (which becomes "null000") or non-digits, the raw start_time string
            // is shown instead.
            time = Long.parseLong(startTime + "000");
            f_time = DataConvertUtil.timestampToString(time, "yyyy年MM月dd日 HH:mm");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            f_time = startTime;
        }
        holder.view_item_4_tv1.setText(f_time);

        holder.view_item_4_tv2.setText(TextUtils.isEmpty(bean.getAct_address()) ? "" : bean.getAct_address());

        String charge_type = bean.getCharge_type();
        // When charge_type is "1", the text "免费" is coloured in full. Otherwise a per-capita value
        // above 0, such as "50", gives "人均: ¥ 50", coloured from index 3 (the space after the
        // colon) to the end. An empty, zero or unparsable value gives "活动后AA".
        if (TextUtils.equals("1", charge_type)) {
            String s = "免费";
            holder.view_item_4_price.setText(SpannableStringUtil.addColor(mContext, s, 0, s.length(), 0xfffb9941));
        } else {
            int per_c = ConvertUtils.toInt(bean.getPer_capita(), 0);
            if (!TextUtils.isEmpty(bean.getPer_capita()) && per_c > 0) {
                String s = "人均: ¥ " + per_c;
                holder.view_item_4_price.setText(SpannableStringUtil.addColor(mContext, s, 3, s.length(), 0xfffb9941));
            } else {
                String s = "活动后AA";
                holder.view_item_4_price.setText(SpannableStringUtil.addColor(mContext, s, 0, s.length(), 0xfffb9941));
            }
        }

        String time_status = bean.getTime_status();
        holder.view_item_4_state.setText(TextUtils.isEmpty(bean.getTime_status_text()) ? "" : bean.getTime_status_text());
        // The pill text comes from time_status_text. Its background is the 0xff20b4f1 shape only
        // when time_status is "1" or "2"; any other value, including null, gets the 0xffcccccc
        // shape.
        if (TextUtils.equals("1", time_status) || TextUtils.equals("2", time_status)) {
            holder.view_item_4_state.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(120, 0xff20b4f1, 1.0d, 0, 0xff20b4f1));
        } else {
            holder.view_item_4_state.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(120, 0xffcccccc, 1.0d, 0, 0xffcccccc));
        }


    }
}
