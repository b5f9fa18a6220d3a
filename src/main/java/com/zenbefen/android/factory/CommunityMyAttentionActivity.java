/*
 * Shows a paged list of people: the users who liked a post when the "isfromNoteDe" extra is true,
 * or otherwise the users that the given user follows. onCreate reads the extras from the inherited
 * bundle, builds the screen and the list, and each onResume schedules a refresh through
 * onLoadMore. onLoadMore first shows any cached first page stored under the request URL, then
 * fetches the page from the server and fills FansAdapter. When the list belongs to the signed-in
 * user, each row's right-hand control calls cancelAttention, and a valid reply triggers another
 * refresh.
 */
package com.zenbefen.android.factory;

import android.content.Context;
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

public class CommunityMyAttentionActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private View mContentView;
	private ListViewLayout listViewLayout;
	private FansAdapter myAdapter;
	private String user_id = "";
	/**
	 * True when the "user_id" extra equals Variable.SETTING_USER_ID; it decides whether rows show
	 * the follow control.
	 */
	private boolean self;
	private boolean isfromNoteDe = false;
	private String post_id;
	/**
	 * Page size sent as "count"; a reply shorter than this turns pull-to-load-more off.
	 */
	private int DEFAULT_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = bundle.getString("user_id");
		isfromNoteDe = bundle.getBoolean("isfromNoteDe");
		post_id = bundle.getString("id");
		self = TextUtils.equals(user_id, Variable.SETTING_USER_ID);

		if (mContentView == null) {
			mContentView = DDUIApplication.getView(mContext,
					R.layout.main_layout);
		}
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			mContentView.setBackgroundColor(getResources().getColor(
					R.color.background));
		}

		// A null id becomes "" so the URL carries "&user_id=" rather than the text "null" that
		// string concatenation would produce.
		if (TextUtils.isEmpty(user_id) || self) {
			if (TextUtils.isEmpty(user_id)) {
				user_id = "";
			}
		}

		if (isfromNoteDe) {
			actionBar.setTitle("赞过的人");
		} else {
			actionBar.setTitle("关注的人");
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
		// Each resume reloads from offset 0 after 200 ms, so returning from another screen shows
		// current data.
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
		// Load-more stays off until the first server reply enables it; the list is then inserted
		// at index 0 so it sits beneath the layout's other children.
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup) mContentView).addView(listViewLayout, 0);

	}

	@Override
	public void onLoadMore(final ListViewLayout xListLayout,
			final boolean isRefresh) {
		// Paging is offset-based: a refresh asks for offset 0, while a load-more asks from the
		// current row count. For example, with 20 rows shown the next request uses
		// offset=20&count=20.
		final DataListAdapter adapter = xListLayout.getAdapter();
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		final String url;
		if (isfromNoteDe) {
			url = ConfigureUtils.getUrl("bbs_praise_show") + "&post_id="
					+ post_id + "&offset=" + offset + "&count=" + DEFAULT_COUNT;
		} else {

			url = ConfigureUtils.getUrl("bbs_care_cares") + "&user_id="
					+ user_id + "&offset=" + offset + "&count=" + DEFAULT_COUNT;
		}
		// The cache is keyed by the full URL and only checked on a refresh of an empty list, so it
		// only ever supplies the offset-0 page; the network request below still runs afterwards.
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
					if (!ValidateHelper
							.isValidData(mActivity, response)) {
						// An invalid reply empties the list on refresh but leaves already loaded
						// rows in place on load-more.
						if (isRefresh) {
							adapter.clearData();
						}
						return;
					}

					// Only refresh replies are stored, so the cache lookup above always finds an
					// offset-0 page.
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
					// For example, 20 rows returned keeps load-more on, while 7 turns it off
					// because no further page is expected.
					xListLayout
							.setPullLoadEnable((data.size() < DEFAULT_COUNT) ? false
									: true);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after the early return for invalid data and after any parse exception,
					// so the loading state always ends.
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
	 * Rows are held in the inherited "items" list; appendData and clearData both notify the list
	 * view so it redraws.
	 */
	class FansAdapter extends DataListAdapter {

		private Context mContext;
		/**
		 * Avatar side length in pixels, 15% of Variable.WIDTH; for example, a width of 1080 gives
		 * 162.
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
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the tag.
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
			// This visibility is overwritten by the self check below, so the control's final
			// visibility depends only on self.
			if(isfromNoteDe){
				Util.setVisibility(holder.addAttentionLL, View.GONE);
			}else{
				Util.setVisibility(holder.addAttentionLL, View.VISIBLE);
			}
			final CommunityPeopleBean bean = (CommunityPeopleBean) items
					.get(position);
			holder.nameTV.setText(bean.getUser_name());
			if (self) {
				Util.setVisibility(holder.addAttentionLL, View.VISIBLE);
				// "0" shows the follow label with the add icon; any other value shows the followed
				// label with the tick icon.
				if (TextUtils.equals(bean.getIsMyCare(), "0")) {
					holder.addedTV.setText("关注");
					ThemeUtil.setImageResource(mContext,
							holder.addAttentionIV,
							R.drawable.community_join_add_2x);
				} else {
					holder.addedTV.setText("已关注");
					ThemeUtil.setImageResource(mContext,
							holder.addAttentionIV,
							R.drawable.community_join_tick_2x);
				}
			} else {
				Util.setVisibility(holder.addAttentionLL, View.GONE);
			}
			// The image is requested at 17% of the width, while the view itself was sized to 15%.
			CommunityCommonUtil.loadImage(mContext, bean.getAvatar(),
					holder.headIV, (int) (Variable.WIDTH * 0.17),
					(int) (Variable.WIDTH * 0.17),
					R.drawable.community_default_user_2x);
			// The click always calls cancelAttention with this row's user id, whatever label the
			// row shows.
			holder.addAttentionLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelAttention(bean.getUser_id());
				}
			});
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

	/**
	 * Uses the row's id passed in, not the field of the same name. With no connection it only
	 * shows a toast. Otherwise it sends a deleteCare request with care_type=2, and a valid reply
	 * reloads from offset 0 so the list reflects the change.
	 */
	private void cancelAttention(String user_id) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
			return;
		} else {
			String url = ConfigureUtils.getUrl("bbs_care_deleteCare")
					+ "&uorf_id=" + user_id + "&care_type=2";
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
}
