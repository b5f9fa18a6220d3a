/*
 * Lists the current user's community browsing records from the local database reached through fdb,
 * shown back to front, and lets the user clear them. onCreate builds the list layout and adapter,
 * and onStart schedules onLoadMore, which queries the rows and refills the adapter. The clear
 * action reads the same recordList and recordAdapter fields, so clearing is offered only after a
 * load has found records. The POST_CLEAR action bar item reaches a confirmation dialog through
 * onMenuClick, and tapping a community row opens the post detail screen.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.BrowsingRecordBean;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.MMAlert;

import java.util.ArrayList;
import java.util.Collections;

public class CommunityRecordActivity extends BaseActionBarActivity implements
		DataLoadListener<ListViewLayout> {
	/**
	 * Gates the delayed load in onStart: a reload is queued only while this is false.
	 */
	private boolean dataIsInView = false;
	private ListViewLayout listViewLayout;
	private RecordAdapter recordAdapter;
	private RelativeLayout mContentView;
	/**
	 * Records from the last load, in display order; it stays null when the user token is empty,
	 * and ClearHistory checks it before asking to delete anything.
	 */
	private ArrayList<BrowsingRecordBean> recordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMyActionBar();
		mContentView = (RelativeLayout) DDUIApplication.getView(mContext,
				R.layout.community_listviewlayout);
		// The default background colour is set first and then replaced by the module's configured
		// uiBg colour when one exists.
		mContentView.setBackgroundColor(getResources().getColor(
				R.color.background));
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			mContentView.setBackgroundColor(moduleConfig.uiBg
					.getColor());
		}
		setContentView(mContentView);
		listViewLayout = (ListViewLayout) findViewById(R.id.listView);
		listViewLayout
				.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setListLoadCall(this);
		recordAdapter = new RecordAdapter();
		listViewLayout.setAdapter(recordAdapter);
		listViewLayout.setEmptyText("无相关数据");
		// Paging is turned off because onLoadMore reads every matching record in a single query.
		listViewLayout.getListView().setPullLoadEnable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// Loading runs 200 ms later through a Handler rather than inside onStart, and it is
			// always treated as a refresh.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 200);
		}
	}

	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("浏览记录");
	}

	private DDTextView clearHistory;
	/**
	 * Menu id for the clear item; onMenuClick sends this id to ClearHistory and passes every other
	 * id to the base class.
	 */
	public final int POST_CLEAR = 17;

	private void initMyActionBar() {
		// Plain white text view used as the action bar's clear button, with 14 units of padding on
		// the right only.
		clearHistory = new DDTextView(mContext,null);
		clearHistory.setText("清除");
		clearHistory.setPadding(0, 0, 14, 0);
		clearHistory.setGravity(Gravity.CENTER_VERTICAL);
		clearHistory.setTextColor(Color.WHITE);
		actionBar.addCustomerMenu(POST_CLEAR, clearHistory);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case POST_CLEAR:
			ClearHistory();

			break;

		default:
			super.onMenuClick(mid, v);
			break;
		}
	}

	/**
	 * Does nothing when no records are loaded; otherwise it asks for confirmation, and only on OK
	 * deletes the matching database rows, empties the adapter and shows the empty text. If the
	 * delete throws, the exception is printed and the list stays as it was.
	 */
	private void ClearHistory() {
		if (recordList != null && recordList.size() > 0) {
			
			MMAlert.showAlert(mContext,
					null, "是否删除所有记录?", "提示", null, null, new MMAlert.OnDialogClick() {

						@Override
						public void onOkListener(String content) {
							if (recordAdapter != null) {
								try {
									// Only the rows listed here: this user's community records.
									fdb.deleteByWhere(BrowsingRecordBean.class,
											"userId=? and module_id=?", Variable.SETTING_USER_ID,
											"community");
									recordAdapter.clearData();
									recordAdapter.notifyDataSetChanged();
									listViewLayout.showEmpty();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onClickPreListener(EditText et) {

						}

						@Override
						public void onCancelListener(EditText et) {
						}
					}, true);

		}
	}

	@Override
	public void onLoadMore(ListViewLayout listLayout, boolean isRefresh) {
		try {
			if (isRefresh) {
				listLayout.updateRefreshTime();
			}

			// The adapter is read back from the layout so that the field matches what the list is
			// showing.
			recordAdapter = (RecordAdapter) listLayout.getAdapter();
			// With no user token the query is skipped and nothing is listed.
			recordList = null;
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				recordList = (ArrayList<BrowsingRecordBean>) fdb
						.findAllByWhere(
								BrowsingRecordBean.class,
								"userId='" + Variable.SETTING_USER_ID
										+ "' and module_id='"
										+ "community" + "'");
				// Reversing the query result shows the rows back to front, so the rows returned
				// last appear at the top.
				Collections.reverse(recordList);
			}
			// Old rows are cleared before appending, so a refresh replaces the list instead of
			// adding duplicates.
			recordAdapter.clearData();
			if (isRefresh) {
				listLayout.updateRefreshTime();
			}

			recordAdapter.appendData(recordList);
			listLayout.setPullLoadEnable(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even when the query or the adapter update throws, so the layout still
			// switches to its data view after a failure.
			listLayout.showData(true);
		}

	}

	/**
	 * Builds each record row from the adapter's items and reuses inflated views through a
	 * RecordViewHolder stored in the view's tag.
	 */
	class RecordAdapter extends DataListAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder;
			if (convertView == null) {
				holder = new RecordViewHolder();
				convertView = DDUIApplication.getView(mContext,
						R.layout.community_post_record_item);
				holder.mRecordItemMainLayout = (LinearLayout) convertView
						.findViewById(R.id.record_item_main_layout);
				holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);
				holder.mRecordCommentIcon = (ImageView) convertView
						.findViewById(R.id.record_item_record_comment_icon);
				Util.setVisibility(holder.mRecordCommentIcon, View.GONE);
				holder.mRecordItemTitle = (DDTextView) convertView
						.findViewById(R.id.record_item_title);
				holder.mRecordItemRl = (RelativeLayout) convertView
						.findViewById(R.id.record_item_rl);
				holder.mRecordItemRightLl = (LinearLayout) convertView
						.findViewById(R.id.record_item_right_ll);
				holder.mRecordItemRecordModuleName = (DDTextView) convertView
						.findViewById(R.id.record_item_record_module_name);
				holder.mRecordItemRecordTime = (DDTextView) convertView
						.findViewById(R.id.record_item_record_time);
				holder.mDivider = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
			}
			// Only the last row hides its divider. For example, with 5 records, position 4 hides
			// it and positions 0 to 3 show it. Because views are recycled, the visible case must
			// also be set explicitly.
			if (getCount() != 0 && position == getCount() - 1) {
				Util.setVisibility(holder.mDivider, View.GONE);
			} else {
				Util.setVisibility(holder.mDivider, View.VISIBLE);
			}
			// Each card gets 10 units of margin on the left, top and right, scaled by
			// Util.parseSize320, and none at the bottom, so the next card's top margin makes the
			// gap between cards.
			int card_horizontal_space = 10;
			int card_vertical_space = 10;
			if (card_horizontal_space > 0 || card_vertical_space > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(
						Util.parseSize320(card_horizontal_space),
						Util.parseSize320(card_vertical_space),
						Util.parseSize320(card_horizontal_space),
						0);
				holder.mRecordItemMainLayout.setLayoutParams(lp);
			}
			holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);

			final BrowsingRecordBean bean = (BrowsingRecordBean) items
					.get(position);
			// An empty title falls back to the text from SpannableStringUtil.showNoTheme.
			if (TextUtils.isEmpty(bean.getTitle())) {
				holder.mRecordItemTitle
						.setText(SpannableStringUtil.showNoTheme(mContext));
			} else {
				holder.mRecordItemTitle.setText(bean.getTitle());
			}
			holder.mRecordItemRecordModuleName.setText(bean.getForum_title());
			// savetime is parsed with Long.parseLong, so a non-empty value must contain only
			// digits; it is then formatted as yyyy-MM-dd.
			if (!TextUtils.isEmpty(bean.getSavetime())) {
				holder.mRecordItemRecordTime.setText(DataConvertUtil
						.getRefrshTime(Long.parseLong(bean.getSavetime()),
								"yyyy-MM-dd"));
			}

			// Only records whose module_id is "community" open the note detail screen, which
			// receives the post id under the key "id"; taps on other records do nothing.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", bean.getPostId());
					if (TextUtils.equals("community", bean
							.getModule_id())) {
						Go2Util.goTo(
								mContext,
								CommunityCommonUtil
										.join("CommunityNoteDetail"),
								"", "", bundle);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's child views so that getView can skip repeated findViewById calls on
	 * recycled rows.
	 */
	class RecordViewHolder {
		LinearLayout mRecordItemMainLayout;
		ImageView mRecordCommentIcon;
		DDTextView mRecordItemTitle;
		RelativeLayout mRecordItemRl;
		LinearLayout mRecordItemRightLl;
		DDTextView mRecordItemRecordModuleName;
		DDTextView mRecordItemRecordTime;
		View mDivider;
	}
}
