/*
 * Shows a paged list of a user's fans. onCreate reads the user id from the inherited bundle and
 * sets the title; when the id is empty or matches the signed-in user, self becomes true. Each
 * onResume schedules onLoadMore, which shows a cached first page stored under the request URL and
 * then fetches from the server into FansAdapter. When self is true, each row's control calls
 * addAttention, which follows or unfollows that person depending on their current state, and a
 * valid reply triggers a fresh reload.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.ThemeUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.CircleImageView;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;

public class CommunityMyFansActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private View mContentView;
	private ListViewLayout listViewLayout;
	private FansAdapter myAdapter;
	private String user_id = "";
	/**
	 * Set in onCreate when the viewed list is the signed-in user's own; only then do rows show the
	 * follow control.
	 */
	private boolean self = false;
	/**
	 * Page size sent as "count"; a reply shorter than this turns pull-to-load-more off.
	 */
	private int DEFAULT_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = bundle.getString("user_id");
		if (mContentView == null) {
			mContentView = DDUIApplication.getView(mContext,
					R.layout.main_layout);
		}

		// An empty id is treated as the signed-in user and normalized to "", so the URL never
		// carries the text "null".
		if (TextUtils.isEmpty(user_id)
				|| TextUtils.equals(user_id, Variable.SETTING_USER_ID)) {
			if (TextUtils.isEmpty(user_id)) {
				user_id = "";
			}
			actionBar.setTitle("我的粉丝");
			self = true;
		} else {
			actionBar.setTitle("他的粉丝");
		}
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			mContentView.setBackgroundColor(getResources().getColor(
					R.color.background));
		}
		setContentView(mContentView);
		initBaseViews();
		initView();
		setListener();

	}

	private void setListener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads from offset 0 after 200 ms, so follow changes made elsewhere appear
		// on return.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoadMore(listViewLayout, true);
			}
		}, 200);

	}

	private void initView() {
		listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(
				0));
		listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setDividerPadding(Util.toDip(1));
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			listViewLayout.setBackgroundColor(getResources().getColor(
					R.color.background));
		}
		listViewLayout.setListLoadCall(this);
		myAdapter = new FansAdapter(mContext);
		listViewLayout.setAdapter(myAdapter);
		listViewLayout.setEmptyText("无相关数据");
		// Load-more stays off until a full page arrives; the list is then inserted at index 0
		// beneath the layout's other children.
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup) mContentView).addView(listViewLayout, 0);

	}

	@Override
	public void onLoadMore(final ListViewLayout xListLayout,
			final boolean isRefresh) {
		// A refresh requests offset 0, while a load-more requests from the number of rows already
		// shown; for example, 40 rows gives offset=40&count=20.
		final DataListAdapter adapter = xListLayout.getAdapter();
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}

		final String url = ConfigureUtils.getUrl("bbs_care_showFans")
				+ "&user_id=" + user_id + "&offset=" + offset + "&count="
				+ DEFAULT_COUNT;
		// The cached page is shown only for a refresh of an empty list, keyed by the exact URL;
		// the network request below still replaces it.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,
					url);
			if (bean != null) {
				ArrayList<CommunityPeopleBean> dataList = CommunityJsonParse
						.getFansList(bean.getData());
				adapter.clearData();
				adapter.appendData(dataList);
				xListLayout.setRefreshTime(bean.getSave_time());
				xListLayout.showData(false);
			}
		}

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					// An invalid reply clears the list on refresh and keeps existing rows on
					// load-more.
					if (!ValidateHelper
							.isValidData(mActivity, response)) {
						if (isRefresh) {
							adapter.clearData();
						}
						return;
					}

					// Only offset-0 replies are stored, which matches the cache lookup above.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, response, url);
					}
					ArrayList<CommunityPeopleBean> data = CommunityJsonParse
							.getFansList(response);
					if (data.size() == 0 || data == null) {
						if (!isRefresh) {
							showToast("没有更多数据", 0);
						} else {
							adapter.clearData();
						}

					} else {
						if (isRefresh) {
							adapter.clearData();
							xListLayout.updateRefreshTime();
						}
						adapter.appendData(data);
						xListLayout.setRefreshTime(System.currentTimeMillis()
								+ "");
					}
					// For example, a reply of 20 rows keeps load-more on, while 12 rows turns it
					// off.
					xListLayout
							.setPullLoadEnable((data.size() < DEFAULT_COUNT) ? false
									: true);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block runs on the early return and on exceptions too, so the
					// loading indicator always ends.
					listViewLayout.showData(true);
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	/**
	 * is_care "0" sends a follow request, and any other value sends an unfollow, both with
	 * care_type=2. With no connection only a toast appears. A valid reply reloads from offset 0 so
	 * the row shows its new state.
	 */
	private void addAttention(String is_care, String user_id) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
			return;
		} else {
			String url="";
			if (TextUtils.equals(is_care, "0")) {
				url = ConfigureUtils.getUrl("bbs_care_care") + "&uorf_id="
						+ user_id + "&care_type=2";
			} else {
				url = ConfigureUtils.getUrl("bbs_care_deleteCare")
						+ "&uorf_id=" + user_id + "&care_type=2";
			}

			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					if (ValidateHelper.isHogeValidData(mContext, response)) {
						onLoadMore(listViewLayout, true);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					showToast(error, 100);

				}
			});

		}

	}

	class FansAdapter extends DataListAdapter {

		private Context mContext;
		/**
		 * Avatar side length in pixels, 15% of Variable.WIDTH; here it is used both for the view
		 * size and for the image request.
		 */
		private int wid = (int) (Variable.WIDTH * 0.15);

		public FansAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void appendData(ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			items.clear();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when nothing is recycled; its child views are cached in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = DDUIApplication.getView(mContext,
						R.layout.community_fans_content_item);
				holder.nameTV = (DDTextView) convertView
						.findViewById(R.id.fans_item_name_tv);
				holder.headIV = (CircleImageView) convertView
						.findViewById(R.id.fans_item_top_img_iv);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headIV
						.getLayoutParams();
				params.height = wid;
				params.width = wid;
				holder.headIV.setLayoutParams(params);
				holder.addAttentionLL = (LinearLayout) convertView
						.findViewById(R.id.fans_item_right_ll);
				holder.addAttentionIV = (ImageView) convertView
						.findViewById(R.id.fans_item_added_attention_iv);
				holder.addedTV = (DDTextView) convertView
						.findViewById(R.id.fans_item_added_attention_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CommunityPeopleBean bean = (CommunityPeopleBean) items
					.get(position);
			holder.nameTV.setText(bean.getUser_name());
			if (self) {
				Util.setVisibility(holder.addAttentionLL, View.VISIBLE);
				// "0" shows the follow label with the add icon and "1" shows the followed label
				// with the tick; for any other value the label and icon already in the row are
				// left unchanged.
				if (TextUtils.equals(bean.getIsMyCare(), "0")) {
					holder.addedTV.setText("关注");
					ThemeUtil.setImageResource(mContext,
							holder.addAttentionIV,
							R.drawable.community_join_add_2x);
				} else if (TextUtils.equals(bean.getIsMyCare(), "1")) {
					holder.addedTV.setText("已关注");
					ThemeUtil.setImageResource(mContext,
							holder.addAttentionIV,
							R.drawable.community_join_tick_2x);
				}
			} else {
				Util.setVisibility(holder.addAttentionLL, View.GONE);
			}
			// The row's current isMyCare value is passed so that addAttention picks follow or
			// unfollow.
			holder.addAttentionLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addAttention(bean.getIsMyCare(), bean.getUser_id());
				}
			});
			CommunityCommonUtil.loadImage(mContext, bean.getAvatar(),
					holder.headIV, wid, wid, R.drawable.community_default_user_2x);
			// Every row gets a white background, set again on recycled views as well.
			convertView.setBackgroundColor(Color.WHITE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", bean.getUser_id());
					CommunityCommonUtil.goToHomePage(mContext, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			DDTextView nameTV;
			CircleImageView headIV;
			DDTextView addedTV;
			LinearLayout addAttentionLL;
			ImageView addAttentionIV;
		}
	}
}
