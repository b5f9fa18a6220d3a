/*
 * Lists two sections of posts, those from hotList first and then those from goodList, both taken
 * from the last batch given to appendData. getCount is the sum of the two section sizes, and
 * getView maps a position to a section and a bean. Each row reuses a card container, clears it and
 * rebuilds it: a title when the row starts a section, a freshly created item view chosen by
 * css_id, and a footer when the row ends a section. The footer opens CommunityPostList, with
 * isGoodPost set for the second section.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.ArrayList;

public class CommunityCardAdapter extends DataListAdapter {

	/**
	 * Collects every appended batch, but getView reads only hotList and goodList.
	 */
	private ArrayList<ArrayList<CommunityDataBean>> list = new ArrayList<>();
	private ArrayList<CommunityDataBean> hotList = new ArrayList<>();
	private ArrayList<CommunityDataBean> goodList = new ArrayList<>();
	private int total_count;
	private Context mContext;
	private int hot_size;
	private int good_size;

	public CommunityCardAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return total_count;
	}

	@Override
	public void appendData(ArrayList data) {
		// Each call replaces the two sections with elements 0 and 1 of this batch, so data needs
		// at least two elements or get throws IndexOutOfBoundsException. Earlier batches stay in
		// list but are not shown.
		list.addAll(data);
		hotList = (ArrayList<CommunityDataBean>) data.get(0);
		goodList = (ArrayList<CommunityDataBean>) data.get(1);
		getTotal();
		notifyDataSetChanged();
	}

	private void getTotal() {
		// For an ArrayList, a toString of "[]" means it is empty, so a null or empty list counts
		// as 0. For example, 3 hot and 2 good posts give a total_count of 5.
		if (hotList != null && !TextUtils.equals(hotList.toString(), "[]")) {
			hot_size = hotList.size();
		} else {
			hot_size = 0;
		}
		if (goodList != null && !TextUtils.equals(goodList.toString(), "[]")) {
			good_size = goodList.size();
		} else {
			good_size = 0;
		}
		total_count = hot_size + good_size;
	}

	@Override
	public void clearData() {
		list.clear();
		// With both lists null, getTotal resets every size to 0, so the list shows no rows.
		hotList = null;
		goodList = null;
		getTotal();
		notifyDataSetChanged();
	}

	class ViewHolder {
		LinearLayout linearLayout;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflating with a null parent means the root's layout_ attributes from the XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.community_card_content_layout, null);
			vh.linearLayout = (LinearLayout) convertView.findViewById(R.id.card_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CommunityItemViewHolder listHolder;
		// The item holder lives on the inner container's tag and is reused across rows; initView
		// overwrites its fields on every bind.
		if (vh.linearLayout.getTag()==null) {
			listHolder = new CommunityItemViewHolder();
			vh.linearLayout.setTag(listHolder);
		} else {
			listHolder = (CommunityItemViewHolder) vh.linearLayout.getTag();
		}

		int index;
		boolean isfooter = false;
		boolean istitle = false;
		CommunityDataBean bean = null;
		// For example, with hot_size 3 and good_size 2: positions 0 to 2 come from hotList, with 0
		// titled and 2 given a footer. Positions 3 and 4 come from goodList at position - 3, with
		// 3 titled and 4 given a footer.
		if (hot_size > 0 && position < hot_size) {
			index = 0;
			if (position == 0) {
				istitle = true;
			}
			if (position == hot_size - 1) {
				isfooter = true;
			}
			if (hotList != null) {
				bean = hotList.get(position);
			}
		} else if (good_size > 0 && position < total_count) {
			index = 1;
			if (position == hot_size) {
				istitle = true;
			}
			if (position == total_count - 1) {
				isfooter = true;
			}
			if (goodList != null) {
				bean = goodList.get(position - hot_size);
			}
		} else {
			index = -1;
		}

		// A recycled container still holds the previous row's title, item and footer, so it is
		// emptied first.
		vh.linearLayout.removeAllViews();

		bindView(istitle, isfooter, index, vh,listHolder,position,bean);
		return convertView;
	}


	private void bindView(boolean istitle, boolean isfooter, int index,
	                      ViewHolder vh, CommunityItemViewHolder listHolder, int position, CommunityDataBean bean) {

		LinearLayout layout = vh.linearLayout;
		if (istitle) {
			addHeaderView(layout, index);
		}

		addContentView(layout, listHolder, bean);

		if (isfooter) {
			addFooterView(layout, index);
		}

	}


	private void addHeaderView(LinearLayout layout, int index) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.community_card_title_layout, null);
		DDTextView textView = (DDTextView) view.findViewById(R.id.card_title_text);
		if (index == 0) {
			textView.setText("热帖");
		} else if (index == 1) {
			textView.setText("精华帖");
		}

		layout.addView(view);
	}


	private void addContentView(LinearLayout layout, CommunityItemViewHolder listHolder, CommunityDataBean bean) {
		// A css_id that cannot be parsed becomes 0, and any id outside 0 to 3 falls back to
		// CommunityItemView0 as well.
		int cssId = ConvertUtils.toInt((bean.getCss_id()),0);

		CommunityBaseItemView baseView;
		switch (cssId) {
			case 0:
				baseView = new CommunityItemView0(mContext);
				break;

			case 1:
				baseView = new CommunityItemView1(mContext);
				break;

			case 2:
				baseView = new CommunityItemView2(mContext);
				break;

			case 3:
				baseView = new CommunityItemView3(mContext);
				break;
			default:
				baseView = new CommunityItemView0(mContext);
				break;
		}
		if (baseView != null && bean != null) {
			baseView.setImageSize();
			// The item view itself is passed as itemView, so lookups search its own inflated
			// layout. true marks it as a forum list, so the status text stays visible and
			// clickable.
			baseView.initView(listHolder, baseView, true);
			baseView.setData(listHolder, bean);
			baseView.setListener(listHolder, bean,true);
			layout.addView(baseView);
		}
	}

	private void addFooterView(LinearLayout layout, int index) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.community_card_footer_layout, null);
		layout.addView(view);
 		// The first section's footer opens the post list with an empty bundle; the second
 		// section's footer adds isGoodPost = true.
 		if (index==0){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Go2Util.goTo(mContext,
							CommunityCommonUtil.join("CommunityPostList"), "", "",
							bundle);
				}
			});
		} else if (index==1){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isGoodPost", true);
					Go2Util.goTo(mContext,
							CommunityCommonUtil.join("CommunityPostList"), "", "",
							bundle);
				}
			});
		}
	}

}
