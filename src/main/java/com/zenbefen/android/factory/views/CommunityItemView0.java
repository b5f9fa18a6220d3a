/*
 * Builds item style 0: a header from the base class, a title marked with status flags, a forum tag
 * and a row of up to three thumbnails. setImageSize derives an avatar size of a tenth of
 * Variable.WIDTH and square thumbnails one third of the width after 32 dp is taken off. initView
 * sets the thumbnail heights from those sizes, so setImageSize must run first. setData fills the
 * base views, then rewrites the title through SpannableStringUtil and shows one, two or three
 * images depending on how many the bean has.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.ArrayList;

public class CommunityItemView0 extends CommunityBaseItemView{

	public CommunityItemView0(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.community_view_item_0, null);
		this.addView(view);
	}
	@Override
	public void setImageSize() {
		// Example: with WIDTH 1080 and dip2px(32) = 96, avatar_w is 108 and each thumbnail is
		// (1080 - 96) / 3 = 328 pixels.
		avatar_w = (int)(Variable.WIDTH * 0.1);
		indexpic_h = (Variable.WIDTH -Util.dip2px(32)) / 3;
		indexpic_w = (Variable.WIDTH -Util.dip2px(32)) / 3;
	}
	@Override
	public void initView(CommunityItemViewHolder holder, View itemView, boolean isfromForumList) {
		super.initView(holder, itemView, isfromForumList);
		holder.view_item_1_pics_ll = (LinearLayout) itemView.findViewById(R.id.view_item_1_pics_ll);
		holder.view_item_1_iv1 = (ImageView) itemView.findViewById(R.id.view_item_1_iv1);
		holder.view_item_1_iv2 = (ImageView) itemView.findViewById(R.id.view_item_1_iv2);
		holder.view_item_1_iv3_fl = (FrameLayout) itemView.findViewById(R.id.view_item_1_iv3_fl);
		holder.view_item_1_iv3 = (ImageView) itemView.findViewById(R.id.view_item_1_iv3);

        // Only the heights are set here; the widths come from the inflated layout.
        holder.view_item_1_iv1.getLayoutParams().height = indexpic_h;
		holder.view_item_1_iv2.getLayoutParams().height = indexpic_h;
        holder.view_item_1_iv3.getLayoutParams().height = indexpic_h;
		holder.view_item_1_iv3_fl.getLayoutParams().height = indexpic_h;

	}

	@Override
	public void setData(CommunityItemViewHolder holder, CommunityDataBean itembean) {
		super.setData(holder, itembean);

		if(holder.view_item_content != null){

			String realTitle = itembean.getTitle();
			boolean isPicture = false, isVideo = false,isJing = false, isRe = false, isDing = false;
			// A post counts as video whenever a video image object is present.
			if(itembean.getVideoImg() != null){
				isVideo = true;
			}

			// The essence, hot and top flags are each set only when the value is exactly "1".
			if(!TextUtils.isEmpty(itembean.getIs_essence()) && TextUtils.equals("1",itembean.getIs_essence())){
				isJing = true;
			}
			if(!TextUtils.isEmpty(itembean.getIs_hot()) && TextUtils.equals("1",itembean.getIs_hot())){
				isRe = true;
			}
			if(!TextUtils.isEmpty(itembean.getIs_top()) && TextUtils.equals("1",itembean.getIs_top())){
				isDing = true;
			}
			SpannableStringUtil.setIdentification(mContext,holder.view_item_content,realTitle,
					isPicture,isVideo,isJing,isRe,isDing);

		}
		// view_item_status is used without a null check, so the inflated layout must contain it.
		// It is styled with the main colour for both its text and its background shape.
		holder.view_item_status.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(4, Color.WHITE,1,ConfigureUtils.getMainColor(null)));
		holder.view_item_status.setPadding(Util.toDip(2),Util.toDip(1),Util.toDip(2),Util.toDip(1));
		holder.view_item_status.setText(itembean.getForum_title());
		holder.view_item_status.setTextColor(ConfigureUtils.getMainColor(null));

		// One image shows only the first slot; two show two slots; three or more show all three
		// slots plus a count label. Slots left empty are INVISIBLE rather than GONE, so they keep
		// their space in the row.
		if(itembean.getImages() != null  &&  itembean.getImages().size() > 0){
			Util.setVisibility(holder.view_item_1_pics_ll, View.VISIBLE);
			ArrayList<ImageData> imagesArray = itembean.getImages();
			ImageData imagesData =  new ImageData();
		
			Util.setVisibility(holder.view_item_1_iv1, View.VISIBLE);
			Util.setVisibility(holder.view_item_1_iv2, View.INVISIBLE);
			Util.setVisibility(holder.view_item_1_iv3_fl, View.INVISIBLE);
			imagesData = imagesArray.get(0);
			CommunityCommonUtil.loadImage(mContext, imagesData, holder.view_item_1_iv1, indexpic_w, indexpic_h, 0);
			if(imagesArray.size() > 1){
                Util.setVisibility(holder.view_item_1_iv2, View.VISIBLE);
				Util.setVisibility(holder.view_item_1_iv3_fl, View.INVISIBLE);
				imagesData = imagesArray.get(1);
				CommunityCommonUtil.loadImage(mContext, imagesData, holder.view_item_1_iv2, indexpic_w, indexpic_h, 0);
			}else{
                Util.setVisibility(holder.view_item_1_iv2, View.INVISIBLE);
			}
			if(imagesArray.size() > 2){
				Util.setVisibility(holder.view_item_1_iv3_fl, View.VISIBLE);
                Util.setVisibility(holder.view_item_1_iv3, View.VISIBLE);
                Util.setVisibility(holder.view_item_iv_num, View.VISIBLE);
                // The label uses pics_num from the bean, not the list size, so it can show more
                // than the three images displayed.
                holder.view_item_iv_num.setText(itembean.getPics_num() + "图");
                imagesData = imagesArray.get(2);
                CommunityCommonUtil.loadImage(mContext, imagesData, holder.view_item_1_iv3, indexpic_w, indexpic_h, 0);
			}else{
				Util.setVisibility(holder.view_item_1_iv3_fl, View.INVISIBLE);
			}
		}else{
			// A post with no images hides the whole thumbnail row.
			Util.setVisibility(holder.view_item_1_pics_ll, View.GONE);
		}
	}
}
