/*
 * A plain container of the child views a post row needs, shared by all row types. Each row class's
 * initView fills the fields its layout has and stores the holder as the row's tag. setData and
 * setListener then read them on every bind. Fields whose views a given layout does not contain are
 * left null by findViewById.
 */
package com.zenbefen.android.factory.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.widget.DDTextView;

/**
 * Description:各控件的集合
 */
public class CommunityItemViewHolder {
    /***************************通用控件******************************/
    public DDTextView view_item_time;
    public DDTextView view_item_username;
    public DDTextView view_item_status;
    /**
     * The post text. CommunityItemView3 fills it with the combined event title and inline markers.
     */
    public DDTextView view_item_content;
    public View view_item_bottom_line;
    public LinearLayout view_item_layout;
    public ImageView view_item_praise_img;
    public DDTextView view_item_praise_tv;
    public ImageView view_item_comment_img;
    /**
     * This may be null for layouts without a comment counter, which is why CommunityItemView1
     * checks it before writing the count.
     */
    public DDTextView view_item_comment_tv;
    public CircleImageView view_item_head_img;

    /*******************************模板0********************************/
        /*
          这个模板只有文字：
            view_item_time：时间
            view_item_username：用户昵称
            view_item_status：论坛名称＋话题名称
            view_item_content：内容
            view_item_bottom_line：底部分割线
         */


    /**************************模板1***********************************/

    /*
    上方第一层 ：
        view_item_head_img：头像
        view_item_username：用户昵称
        view_item_time：时间
        view_item_comment_img：评论图片
        view_item_comment_tv：评论数
    上方第二层:
        view_item_status：论坛名称＋话题名称
    第三层：
        view_item_content：内容
    第四层：
        view_item_1_pics_ll:存放了两个view_item_1_iv1和view_item_1_iv都是图片
    第五层：
        view_item_bottom_line：底部分割线
     */
    public LinearLayout view_item_1_pics_ll;
    public ImageView view_item_1_iv1;
    public ImageView view_item_1_iv2;
    //置顶-TOP
    public ImageView view_item_sign_img1;
    //热门-HOT
    public ImageView view_item_sign_img2;
    //精-ESSENCE
    public ImageView view_item_sign_img3;

    /**************************模板2***********************************/
    public FrameLayout view_item_3_fl;
    /**
     * The cover image that CommunityItemView2 resizes to the full-width cover size and loads on
     * each bind.
     */
    public ImageView view_item_3_iv;
    public View view_item_3_content_divider;

    //模板一的部分控件
    public ImageView view_item_1_iv3;
    public FrameLayout view_item_1_iv3_fl;
    /**
     * Shows the number of pictures, for example "3图", and is hidden when there is one picture or
     * none.
     */
    public DDTextView view_item_iv_num;

    /***************************模板3*****************************/

    public DDTextView view_item_4_members;
    /**
     * The participant count in the form "N人参与", sized by CommunityItemView3 at 18.5% of the screen
     * width.
     */
    public ImageView view_item_4_iv;
    /**
     * The event start time after it is formatted from seconds, or the raw value if it cannot be
     * parsed.
     */
    public DDTextView view_item_4_tv1;
    public DDTextView view_item_4_tv2;
    /**
     * The coloured price text, which is "免费", a per-capita amount or "活动后AA".
     */
    public DDTextView view_item_4_price;
    /**
     * The status pill, whose size is fixed in initView and whose background depends on
     * time_status.
     */
    public DDTextView view_item_4_state;
    /**
     * The square cover's container, whose height is set to the cover height on each bind.
     */
    public RelativeLayout view_item_content_rl_4;


    /***************************模板5**********************************/
    public RelativeLayout view_item_2_head_rl;
    public RelativeLayout view_item_2_rl;

    /***************************模板6**********************************/
    public RelativeLayout view_item_counts_rl;

}
