/*
 * A list adapter that holds the loaded posts and builds one row per post. It picks the row class
 * from the post's css_id. getItemViewType and getViewByCssid map css_id to the same values 0 to 3,
 * with unknown values falling back to 0. That match lets the list hand back, as convertView, only
 * a row of the correct subclass, whose holder is reused from its tag.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.factory.bean.CommunityDataBean;

import java.util.ArrayList;

/**
 * Description: 论坛Adapter
 */
public class CommunityItemViewAdapter extends DataListAdapter {
    /**
     * The backing list is created once and only mutated by appendData and clearData, each of which
     * notifies the list to redraw.
     */
    private ArrayList<CommunityDataBean> list = new ArrayList<>();
    private Context mContext;
    private boolean showForum = true;
    private boolean forumClick = true;
    /**
     * item_Type is overwritten on every getItemViewType call and only used as a temporary within
     * it.
     */
    private int item_Type;
    private static int MAX_ITEM_COUNT = 4;


    public CommunityItemViewAdapter(Context mContext, boolean showForum, boolean forumClick) {
        this.mContext = mContext;
        this.showForum = showForum;
        this.forumClick = forumClick;
    }

    public CommunityItemViewAdapter(Context mContext) {
        this(mContext, true);
    }

    public CommunityItemViewAdapter(Context mContext, boolean showForum) {
        this(mContext, showForum, true);
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // css_id is clamped into 0 to MAX_ITEM_COUNT - 1, so "2" stays 2 while "7" or "-1" become
        // 0. A type outside getViewTypeCount would break view recycling.
        item_Type = ConvertUtils.toInt(list.get(position).getCss_id(), 0);
        // 未知类型按默认样式0处理，保持在 getViewTypeCount 范围内
        if (item_Type < 0 || item_Type >= MAX_ITEM_COUNT) {
            item_Type = 0;
        }
        return item_Type;

    }

    @Override
    public int getViewTypeCount() {
        return MAX_ITEM_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void appendData(ArrayList data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }


    /**
     * 根据类型不同，得到对应的View
     */
    private CommunityBaseItemView getViewByCssid(String cssid) {
        CommunityBaseItemView itemView;
        // This mapping must agree with getItemViewType. An empty css_id, 0, or any unlisted value
        // all produce CommunityItemView0, which is the same type 0 the clamping yields.
        if (TextUtils.isEmpty(cssid)) {
            itemView = new CommunityItemView0(mContext);
        } else {
            int cssid_ = ConvertUtils.toInt(cssid, 0);
            switch (cssid_) {
                /**
                 * 0无图
                 * 1带有两张图片
                 * 2 一张图片
                 * 3 报名
                 */
                case 0:
                    itemView = new CommunityItemView0(mContext);
                    break;
                case 1:
                    itemView = new CommunityItemView1(mContext);
                    break;
                case 2:
                    itemView = new CommunityItemView2(mContext);
                    break;
                case 3:
                    itemView = new CommunityItemView3(mContext);
                    break;
                default:
                    itemView = new CommunityItemView0(mContext);
                    break;
            }
        }
        return itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String cssid = list.get(position).getCss_id();
        CommunityItemViewHolder holder;
        CommunityBaseItemView itemView = (CommunityBaseItemView) convertView;
        // A new row is created with setImageSize first, because initView and setData read the
        // sizes it sets. The holder is filled by initView and stored as the view's tag. A recycled
        // row skips all of that and takes its holder from the tag.
        if (convertView == null) {
            holder = new CommunityItemViewHolder();
            itemView = getViewByCssid(cssid);
            itemView.setImageSize();
            itemView.initView(holder, itemView, showForum);
            itemView.setTag(holder);
        } else {
            holder = (CommunityItemViewHolder) itemView.getTag();
        }
        // Data and listeners are rebound on every call, whether the row is new or reused, so
        // nothing from a previous position remains.
        itemView.setData(holder, list.get(position));
        itemView.setListener(holder, list.get(position), forumClick);
        return itemView;
    }


}
