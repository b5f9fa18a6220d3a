/*
 * Shows a paged list of forums for the user id passed in the launch bundle, requesting 20 at a
 * time from the "bbs_forum_ManageForums" URL. Each onResume schedules a refresh through onLoadMore
 * 200 ms later. On a refresh of an empty list, a cached response stored under the same URL is
 * shown first; the network reply then replaces it and is saved back as the new cache. ForumAdapter
 * draws rows tagged "1" as grey section titles and every other row as a forum entry that opens the
 * forum detail screen with that forum's id.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;

/**
 * 
 * 类描述：管理板块页面<br/>
 */
public class CommunityManagementForumActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private View mContentView;
	private ListViewLayout listViewLayout;
	private ForumAdapter adapter;
	/**
	 * Kept non-null: onCreate turns a missing or empty bundle value into "", which is then
	 * appended to the request URL as is.
	 */
	private String user_id = "";
	/**
	 * Page size sent as "count", and also the threshold for load-more: a reply with 20 or more
	 * items enables pull-to-load, fewer disables it.
	 */
	private int DEFAULT_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = bundle.getString("user_id");
		// The content view is inflated only once per instance, so the list added in initView lands
		// in the same container.
		if (mContentView == null) {
			mContentView = DDUIApplication.getView(mContext, R.layout.main_layout);
		}
		if (TextUtils.isEmpty(user_id)) {
			user_id = "";
		}
		actionBar.setTitle("管理版块");
		setContentView(mContentView);
		initBaseViews();
		initView();
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume and always as a refresh, so coming back to this screen reloads the
		// first page rather than appending.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoadMore(listViewLayout, true);
			}
		}, 200);
	};

	private void initView() {
		listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(0));
		listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setDividerPadding(Util.toDip(1));
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));
		}
		listViewLayout.setListLoadCall(this);
		adapter = new ForumAdapter(mContext);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("无相关数据");
		// Pull-to-load starts off; successResponse turns it on only after a full page arrives.
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup) mContentView).addView(listViewLayout, 0);
	}

	@Override
	public void onLoadMore(final ListViewLayout xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		// A refresh always asks from 0; load-more continues after the rows already held, e.g. 20
		// rows loaded gives offset=20&count=20.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		// The full URL is also the cache key for Util.find and Util.save, so a cached page belongs
		// to one user, offset and count.
		final String url = ConfigureUtils.getUrl("bbs_forum_ManageForums") + "&user_id=" + user_id + "&offset=" + offset + "&count=" + DEFAULT_COUNT;
		// The cache is read only for a refresh of an empty list, so saved data fills the first
		// screen while the request is in flight and never overwrites rows already shown.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<CommunityBBSBean> dataList = CommunityJsonParse.getBBSBeanList(bean.getData());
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
					// An invalid reply clears the list only on refresh; on load-more the rows
					// stay. The return still passes through the finally block, so the list is
					// shown either way.
					if (!ValidateHelper.isValidData(mActivity, response)) {
						if (isRefresh) {
							adapter.clearData();
						}
						return;
					}
					// Only refresh replies are cached, which keeps the cached page in step with
					// the offset-0 key read above.
					if (isRefresh)
						Util.save(fdb, DBListBean.class, response, url);
					ArrayList<CommunityBBSBean> dataList = CommunityJsonParse.getBBSBeanList(response);
					if (dataList.size() == 0 || dataList == null) {
						// An empty page on load-more keeps the existing rows and only shows a
						// toast; on refresh it empties the list.
						if (!isRefresh) {
							showToast("没有更多数据", 0);
						} else {
							adapter.clearData();
						}
					} else {
						if (isRefresh) {
							// A refresh replaces the rows, including any shown from the cache,
							// instead of appending to them.
							adapter.clearData();
							xListLayout.updateRefreshTime();
						}
						adapter.appendData(dataList);
						xListLayout.setRefreshTime(System.currentTimeMillis() + "");
					}
					xListLayout.setPullLoadEnable(dataList.size() >= DEFAULT_COUNT ? true : false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after every success reply, including the early return and any parse
					// exception, so the list leaves its loading state.
					listViewLayout.showData(true);
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// On a network error the rows are left as they are; only the failure state and the
				// error message are shown.
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	/**
	 * Holds the rows in the items list inherited from DataListAdapter; getCount feeds the
	 * load-more offset above.
	 */
	class ForumAdapter extends DataListAdapter {

		private Context mContext;

		public ForumAdapter(Context context) {
			this.mContext = context;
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
			final CommunityBBSBean bean = (CommunityBBSBean) items.get(position);

			// Child views are looked up once per inflated row and kept in the row's tag, so
			// recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.community_bbs_content_item, null);
				holder.mainRL = (RelativeLayout) convertView.findViewById(R.id.bbs_item_main);
				holder.topRIV = (ImageView) convertView.findViewById(R.id.bbs_item_top_img);
				holder.nameTV = (DDTextView) convertView.findViewById(R.id.bbs_item_name);
				holder.attentionTV = (DDTextView) convertView.findViewById(R.id.bbs_item_content_attentionNum);
				holder.commentTV = (DDTextView) convertView.findViewById(R.id.bbs_item_content_comment);
				holder.newTipTV = (DDTextView) convertView.findViewById(R.id.bbs_content_item_tip);
				holder.titleTV = (DDTextView) convertView.findViewById(R.id.bbs_title_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the visibility of both parts and the background, because a
			// recycled row may still carry the other row type's look.
			if (TextUtils.equals("1", bean.getTag())) {
				holder.titleTV.setText(bean.getTitle());
				Util.setVisibility(holder.titleTV, View.VISIBLE);
				Util.setVisibility(holder.mainRL, View.GONE);
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			} else {
				Util.setVisibility(holder.mainRL, View.VISIBLE);
				Util.setVisibility(holder.titleTV, View.GONE);
				holder.nameTV.setText(bean.getTitle());
				holder.attentionTV.setText(bean.getCares_num());
				holder.commentTV.setText(bean.getAll_post_num());
				RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) holder.topRIV.getLayoutParams();
				// The icon side is 11% of Variable.WIDTH, cast down to int, e.g. 1080 gives 118.8,
				// which becomes 118 px; the same size is passed to the image loader.
				img_params.width = (int) (Variable.WIDTH * 0.11);
				img_params.height = (int) (Variable.WIDTH * 0.11);
				holder.topRIV.setLayoutParams(img_params);
				CommunityCommonUtil.loadImage(mContext, bean.getPicUrl(), holder.topRIV, (int) (Variable.WIDTH * 0.11), (int) (Variable.WIDTH * 0.11), R.drawable.community_module_list_default);
				convertView.setBackgroundColor(Color.WHITE);
				// The listener is set again on each bind so it captures this row's bean, not the
				// bean of the row the view was recycled from.
				holder.mainRL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("id", bean.getId());
						Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityForDetails"), "", "", bundle);
					}
				});

			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout mainRL;
			ImageView topRIV;
			DDTextView nameTV;
			DDTextView attentionTV;
			DDTextView commentTV;
			DDTextView newTipTV;
			DDTextView titleTV;
		}

	}

}
