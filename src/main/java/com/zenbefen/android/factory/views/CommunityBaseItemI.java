/*
 * Sets out the steps that build one community list item. CommunityCardAdapter calls them in this
 * order: setImageSize, initView, setData, setListener.
 */
package com.zenbefen.android.factory.views;

import android.view.View;

import com.zenbefen.android.factory.bean.CommunityDataBean;

public interface CommunityBaseItemI {
	void setImageSize();
	void initView(CommunityItemViewHolder holder, View itemView, boolean isfromForumList);
	void setData(CommunityItemViewHolder holder, CommunityDataBean itembean);
	void setListener(CommunityItemViewHolder holder, CommunityDataBean itembean, boolean isfromForumList);
}
