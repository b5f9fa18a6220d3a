/*
 * Base view for community list items. initView finds the common child views and stores them in a
 * CommunityItemViewHolder. setData fills those views from a CommunityDataBean, and setListener
 * wires their clicks to navigation through Go2Util and CommunityCommonUtil. Subclasses inflate
 * their own layout, set the size fields in setImageSize and extend initView and setData.
 * setImageSize is empty here, so avatar_w stays 0 unless a subclass sets it before setData runs.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.Map;

public class CommunityBaseItemView extends LinearLayout implements CommunityBaseItemI{

    protected Context mContext;
	/**
	 * Sizes in pixels, set by subclasses in setImageSize; Java initialises them to 0.
	 */
	protected int avatar_w;
	protected int indexpic_h;
	protected int indexpic_w;
	protected Map<String, String> api_data;

	public CommunityBaseItemView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void setImageSize() {
	}

	@Override
	public void initView(CommunityItemViewHolder holder, View itemView, boolean isfromForumList) {
		holder.view_item_layout = (LinearLayout) itemView.findViewById(R.id.view_item_layout);
		int vertical_space = 5;
		if(vertical_space > 0){
			// This cast requires view_item_layout to sit inside a LinearLayout; the 5 is converted
			// by Util.toDip before it is used as the top margin.
			LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams)holder.view_item_layout.getLayoutParams();
			itemParams.setMargins(0,Util.toDip(vertical_space),0,0);
			holder.view_item_layout.setLayoutParams(itemParams);
		}
		holder.view_item_username = (DDTextView) itemView.findViewById(R.id.view_item_username);
		holder.view_item_bottom_line = itemView.findViewById(R.id.view_item_bottom_line);
		holder.view_item_time = (DDTextView) itemView.findViewById(R.id.view_item_time);
		holder.view_item_status = (DDTextView) itemView.findViewById(R.id.view_item_status);
		// Outside forum lists the status view is hidden, yet setData still sets its text.
		if(!isfromForumList && holder.view_item_status != null){
			Util.setVisibility(holder.view_item_status, View.GONE);
		}

		holder.view_item_head_img = (CircleImageView) itemView.findViewById(R.id.view_item_head_img);
		holder.view_item_content = (DDTextView) itemView.findViewById(R.id.view_item_content);
		holder.view_item_praise_tv = (DDTextView) itemView.findViewById(R.id.view_item_praise_tv);
		holder.view_item_comment_tv = (DDTextView) itemView.findViewById(R.id.view_item_comment_tv);
		holder.view_item_iv_num = (DDTextView) itemView.findViewById(R.id.view_item_iv_num);
	}

	@Override
	public void setData(CommunityItemViewHolder holder, CommunityDataBean itembean) {
		// A null bean leaves every view showing whatever it last displayed.
		if(itembean == null){
			return;
		}
		if(holder.view_item_username != null){
			holder.view_item_username.setText(itembean.getUsername());
		}
		if(holder.view_item_time != null){
			holder.view_item_time.setText(getFormatTime(itembean.getCreate_time()));
		}

		if(holder.view_item_status != null){
			holder.view_item_status.setText(itembean.getForum_title());
		}
		if(holder.view_item_content != null){
			holder.view_item_content.setText(itembean.getTitle());
		}
		if(holder.view_item_head_img != null){
			// The avatar's parent must be a RelativeLayout for this cast; the avatar is sized as a
			// square of avatar_w on each side.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.view_item_head_img.getLayoutParams();
			params.height = avatar_w;
			params.width = avatar_w;
			holder.view_item_head_img.setLayoutParams(params);
			ImageData imgData = itembean.getAvatar();
			CommunityCommonUtil.loadImage(mContext, imgData, holder.view_item_head_img, avatar_w, avatar_w, R.drawable.community_default_user_2x);
		}
		if(holder.view_item_praise_tv != null){
			// A null or empty count shows as "0".
			holder.view_item_praise_tv.setText(TextUtils.isEmpty(itembean.getClick_num())? "0" :itembean.getClick_num());
		}
		if(holder.view_item_comment_tv != null){
			holder.view_item_comment_tv.setText(TextUtils.isEmpty(itembean.getComment_num())? "0" :itembean.getComment_num());
		}
	}

	/**
	 * Treats the input as seconds and turns it into milliseconds by appending three zeros, e.g.
	 * "1500000000" becomes 1500000000000 before formatting. A null input becomes "null000", fails
	 * to parse and is returned unchanged, and any other non-numeric text is also returned as
	 * given.
	 */
	protected String getFormatTime(String timeStamp){
		String result = timeStamp;
		try {
			long time = Long.parseLong(timeStamp+"000");
			result = DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd");
		} catch (NumberFormatException e) {
			result = timeStamp;
		}
		return result;
	}

	@Override
	public void setListener(CommunityItemViewHolder holder, final CommunityDataBean itembean, final boolean isfromForumList) {
		// Unlike the other views, view_item_layout is used without a null check, so initView must
		// have found it.
		holder.view_item_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("id", itembean.getId());
				Go2Util.goTo(mContext,
						CommunityCommonUtil.join("CommunityNoteDetail"), "", "",
						b);
			}
		});
		if(holder.view_item_status != null) {
			holder.view_item_status.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status click listener is always attached, but it navigates only for
					// forum lists.
					if (isfromForumList) {
						Bundle b = new Bundle();
						b.putString("id", itembean.getForum_id());
						Go2Util.goTo(mContext,
								CommunityCommonUtil.join("CommunityForDetails"), "", "",
								b);
					}
				}
			});
		}
		if(holder.view_item_head_img != null) {
			holder.view_item_head_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// The profile page is keyed by the user id from the bean's user info, not by
					// the post id.
					b.putString("user_id", itembean.getUser_info_user_id());
					CommunityCommonUtil.goToHomePage(mContext, b);
				}
			});
		}
	}
	
}
