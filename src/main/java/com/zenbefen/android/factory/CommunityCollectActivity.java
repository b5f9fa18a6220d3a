/*
 * Shows the community-module favorites saved in the local favorites store (fdb) as a list, and
 * lets the user open or delete each one. The activity registers itself as the list's load
 * listener. onStart posts a delayed call to onLoadMore, which replaces the adapter rows with a
 * fresh copy of the favorites. CollectAdapter binds each FavorBean to a recycled row. A click
 * opens the note detail, and a long press asks for confirmation before removing the favorite and
 * reloading the rows from the store.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.MMAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 社区收藏
 */
public class CommunityCollectActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	private ListViewLayout listViewLayout;
	private CollectAdapter adapter;
	private View mContentView;
	private boolean dataIsInView = false; // 判断首页数据是否在界面上显示完全

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The background takes the module's configured uiBg colour when present, otherwise the
		// app's default background colour.
		mContentView = DDUIApplication.getView(mContext, R.layout.community_listviewlayout);
		if (moduleConfig != null && moduleConfig.uiBg != null)
			mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
		else
			mContentView.setBackgroundColor(getResources().getColor(R.color.background));
		setContentView(mContentView);
		listViewLayout = (ListViewLayout) findViewById(R.id.listView);
		listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setListLoadCall(this);
		adapter = new CollectAdapter();
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("无相关数据");
		// Favorites come back in one query, so loading more pages at the bottom of the list is
		// switched off.
		listViewLayout.getListView().setPullLoadEnable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// While dataIsInView is false, the reload runs on every start, so favorites changed on
		// another screen show up on return. The 200 ms delay posts the load after the start has
		// finished.
		if (!dataIsInView) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 200);
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("我的收藏");
	}

	@Override
	public void onLoadMore(ListViewLayout xListLayout, boolean isRefresh) {
		// Each call rebuilds the whole list: it copies the community favorites, clears the adapter
		// and appends the copy. It is not an incremental page load.
		try {
			if (isRefresh) {
				xListLayout.updateRefreshTime();
			}
			adapter = (CollectAdapter) xListLayout.getAdapter();
			ArrayList<FavorBean> collectList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, "community"));
			adapter.clearData();
			if (isRefresh) {
				xListLayout.updateRefreshTime();
			}
			adapter.appendData(collectList);
			xListLayout.setPullLoadEnable(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// showData(true) runs in finally, so the list leaves its loading state even when the
			// query or the cast throws.
			xListLayout.showData(true);
		}
	}

	/**
	 * Holds one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		DDTextView mTitle;
		DDTextView mTime;
		DDTextView mUsername;
		RelativeLayout mList;
		View line;
	}

	public class CollectAdapter extends DataListAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = DDUIApplication.getView(mContext, R.layout.community_collect_item);
				holder.mTitle = (DDTextView) convertView.findViewById(R.id.collect_item_title);
				holder.mTime = (DDTextView) convertView.findViewById(R.id.collect_item_time);
				holder.mUsername = (DDTextView) convertView.findViewById(R.id.collect_item_person);
				holder.mList = (RelativeLayout) convertView.findViewById(R.id.collect_item_layout);
				holder.line = convertView.findViewById(R.id.collect_item_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both spacings are fixed at 10, so the margin block always runs. The row gets 10
			// units of left, top and right margin, each scaled by Util.parseSize320, and no bottom
			// margin.
			int card_horizontal_space = 10;
			int card_vertical_space = 10;
			if (card_horizontal_space > 0 || card_vertical_space > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(Util.parseSize320(card_horizontal_space), Util.parseSize320(card_vertical_space), Util.parseSize320(card_horizontal_space), 0);
				holder.mList.setLayoutParams(lp);
			}

			// The divider is hidden only on the last row. For example, with 3 items, position 2
			// hides it while positions 0 and 1 show it.
			if(getCount() != 0 && position == getCount() -1){
				Util.setVisibility(holder.line, View.GONE);
			}else{
				Util.setVisibility(holder.line, View.VISIBLE);
			}

			holder.mList.setBackgroundColor(Color.WHITE);
			// The adapter's items are assumed to be FavorBean, as filled by onLoadMore; any other
			// type would throw a ClassCastException here.
			final FavorBean bean = (FavorBean) items.get(position);

			if (TextUtils.isEmpty(bean.getTitle())) {
				holder.mTitle.setText(SpannableStringUtil.showNoTheme(mContext));
			} else {
				holder.mTitle.setText(bean.getTitle());
			}

			// The person line shows the bean's pic1 value as text.
			holder.mUsername.setText(bean.getPic1());

			// save_time holds epoch milliseconds as a string. Long.parseLong throws on non-numeric
			// text. An empty value shows no time.
			if (!TextUtils.isEmpty(bean.getSave_time())) {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(bean.getSave_time())));
				holder.mTime.setText("收藏时间:" + time);
			} else {
				holder.mTime.setText("");
			}

			convertView.setBackgroundColor(Color.WHITE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", bean.getData_id());
					// Only community favorites open a detail screen, with the favorite's data_id
					// passed as "id". Other module ids do nothing on click.
					if (TextUtils.equals("community", bean.getModule_id())) {
						Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "", bundle);
					}
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					MMAlert.showAlert(mContext, null, "确定删除该收藏?", "提示", null, null, new MMAlert.OnDialogClick() {
						@Override
						public void onOkListener(String content) {
							// After deletion the rows are reloaded for the bean's own module id,
							// not the fixed "community" key used by onLoadMore.
							FavoriteUtil.removeFavor(fdb, bean.getData_id(), bean.getModule_id());
							if (adapter != null) {
								ArrayList<FavorBean> favorList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, bean.getModule_id()));
								adapter.clearData();
								adapter.appendData(favorList);
							}
						}

						@Override
						public void onClickPreListener(EditText et) {
						}

						@Override
						public void onCancelListener(EditText et) {
						}
					}, true);
					// Returning true consumes the long press, so no normal click fires after it.
					return true;
				}
			});
			return convertView;
		}
	}

}
