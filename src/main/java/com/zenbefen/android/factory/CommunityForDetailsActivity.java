/*
 * Shows one forum's post list under a header with the forum picture, background, title, follower
 * and post counts, a follow toggle and a scrolling notice strip, all keyed by the "id" extra.
 * onCreate builds the views, registers a broadcast receiver and the login helper. onStart loads
 * the first page after a 100 ms delay until a response has arrived, and onResume redraws the
 * header from the local cache and then from the network. onLoadMore builds the post URL from the
 * forum id, an offset, the type picked in the title popup and the stored location. A separate
 * filter popup keeps six option rows whose picks are pending in index_map_temp, copied into
 * index_map and the filter fields on confirm, and reverted on dismiss.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBDetailBean;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.ThemeUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityColumnBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityModuleNoticeBean;
import com.zenbefen.android.factory.ui.views.CommunityPopWindow;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.util.VerticalScrollTextView;
import com.zenbefen.android.factory.views.CommunityItemViewAdapter;
import com.zenbefen.android.factory.views.CustomToast;
import com.zenbefen.android.factory.views.EventAutoNextLineLinearlayout;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the list's load callback: ListViewLayout calls onLoadMore for refresh and
 * paging, and the activity calls it itself after a type change, a filter confirm or an upload
 * broadcast.
 */
@SuppressLint("InflateParams")
public class CommunityForDetailsActivity extends BaseActionBarActivity implements
		DataLoadListener<ListViewLayout> {
	private LayoutInflater inflater;
	private ListViewLayout listViewLayout;
	private View mContentView;
	private DataListAdapter dataListAdapter;
	private CommunityNoteReceiver receiver;
	private View header;
	private LinearLayout mModuleTitleContentLayout;
	private RelativeLayout mModuleMainLayout;
	private RelativeLayout mModuleTitleLayout;
	private ImageView mModuleTitleHeadImg;
	private ImageView mModuleTitleBgIv;
	private DDTextView mModuleTitleContentName;
	private DDTextView mModuleTitleContentBrief,mModuleTitleContentBriefText1,mModuleTitleContentBriefText2;
	private LinearLayout mModuleNoticeLayout;
	private ImageView mModuleTitleContentRightImg;
	private LinearLayout mModuleTitleContentRightLayout;
	private VerticalScrollTextView mModuleNoticeTitle;

	/**
	 * Starts as an empty bean and is replaced by the first parsed header item, so the click
	 * listeners' null checks pass before the header has loaded.
	 */
	private CommunityBBSBean headerBean = new CommunityBBSBean();
	private String post_module_id;
	/**
	 * "1" means the forum is followed and shows the added icon. Any other value shows the add
	 * icon, and an empty value makes the follow click do nothing.
	 */
	private String is_my_care;
	/**
	 * A quarter of Variable.WIDTH, set in initHeaderViews; with a width of 1080 it is 270.
	 */
	private int title_bg_height;
	private ImageView post_iv;
	/**
	 * Index picked in the title popup: 0 adds no filter, 1 appends is_hot=1 and 2 appends
	 * is_essence=1 in onLoadMore.
	 */
	private int currentType = 0;
	/**
	 * Set by the upload receiver and cleared in onResume after the list jumps back to its first
	 * row.
	 */
	private boolean shouldScrollTop = false;
	private String forum_title;
	/**
	 * Menu id that onMenuClick uses to show or hide the filter popup.
	 */
	public static final int SET_SELECTION = 8;
	private CommunityPopWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The forum id read here goes into every forum detail, notice, post and editor request.
		post_module_id = bundle.getString("id");
		inflater = LayoutInflater.from(mContext);
		mContentView = inflater.inflate(R.layout.community_main_layout, null);
		// The module config's background color wins when present; otherwise the app's background
		// color resource is used.
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			mContentView.setBackgroundColor(getResources().getColor(
					R.color.background));
		}
		setContentView(mContentView);
		initBaseViews();
		initMyActionBar();
		// Must run before setListener, which attaches listeners to post_iv and the header views
		// found here.
		getViews();
		setListener();
		// Paired with the unregister call in onDestroy.
		MyLoginUtils.getInstance(mContext).register(this);
		registerBroadCast();
	}

	/**
	 * Resets row 3 to its single "全部" entry and then appends each type name returned by
	 * bbs_type_list with category=2. Position k in list3 therefore maps to active_type_list entry
	 * k-1. Both the success and error paths redraw row 3, so the row shows at least the "all" chip
	 * even when the request fails.
	 */
	private void getActiveType() {
		list3.clear();
		list3.add("全部");
		// A fresh empty list replaces the old one, so a failed or invalid response leaves no stale
		// type ids for the confirm button to resolve.
		active_type_list = new ArrayList<CommunityColumnBean>();
		String url = ConfigureUtils.getUrl("bbs_type_list")
				+ "&category=2";
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String data) {
						if (ValidateHelper.isValidData(mContext, data, false)) {
							active_type_list = CommunityJsonParse
									.getColumnData(data);
							if (active_type_list != null
									&& active_type_list.size() > 0) {
								int j = active_type_list.size();
								for (int i = 0; i < j; i++) {
									list3.add(active_type_list.get(i).getName());
								}
							}
						}
						// Redrawn whether or not the data was valid.
						setCurrentData(3, center_3_ll, list3, false);
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						setCurrentData(3, center_3_ll, list3, false);
						if (!Util.isConnected()) {
							showToast(R.string.error_connection, 100);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getTitleDataFromDb();
		// The flag is only consumed once the list view exists, and clearing it keeps later resumes
		// from jumping to the top again.
		if (shouldScrollTop && listViewLayout != null
				&& listViewLayout.getListView() != null) {
			listViewLayout.getListView().setSelection(0);
			shouldScrollTop = false;
		}
	}

	/**
	 * The popup's title view becomes the action bar title. A pick in the popup stores its index as
	 * currentType and refreshes the list from offset 0.
	 */
	private void initMyActionBar() {
		pop = new CommunityPopWindow(mContext,
				new CommunityPopWindow.CallBackInterface() {

					@Override
					public void callBack(int which) {
						// Picking index 0 puts the forum title back as the popup's title.
						if (which == 0) {
							pop.setCurrentTitle(forum_title);
						}
						currentType = which;
						onLoadMore(listViewLayout, true);
					}
				});
		actionBar.setTitleContent(pop.initTitleView(), Gravity.CENTER);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// SET_SELECTION toggles the filter popup: a showing popup is dismissed, otherwise it drops
		// down under the action bar.
		switch (mid) {
		case SET_SELECTION:
			if (selectionPop != null && selectionPop.isShowing()) {
				selectionPop.dismiss();
				return;
			}
			selectionPop.showAsDropDown(actionBar);
			break;

		default:
			super.onMenuClick(mid, v);
			break;
		}

	}

	/**
	 * When offline only a toast is shown and no request is made, so the notice layout keeps its
	 * current visibility.
	 */
	private void getNoticeData() {
		if (!Util.isConnected()) {
			showToast(R.string.error_connection, 100);
		} else {
			String url = ConfigureUtils.getUrl("bbs_announcement_show")
					+ "&forum_id=" + post_module_id;
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String data) {

							// An empty body, "[]", a pair of quotes or "null" all mean there is no
							// notice, and the strip is hidden.
							if (TextUtils.isEmpty(data)
									|| data.equals("[]")
									|| data.equals("\"\"")
									|| data.equalsIgnoreCase("null")) {
								Util.setVisibility(mModuleNoticeLayout, View.GONE);
							} else {
								setNoticeData(data);
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							Util.setVisibility(mModuleNoticeLayout, View.GONE);
						}
					});
		}
	}

	/**
	 * An empty or unparsable list leaves the strip's visibility as it was.
	 */
	protected void setNoticeData(String response) {
		List<CommunityModuleNoticeBean> list = CommunityJsonParse
				.getModuleNoticeData(response);
		if (list != null && list.size() > 0) {
			Util.setVisibility(mModuleNoticeLayout, View.VISIBLE);
			mModuleNoticeTitle.setList(list);
			mModuleNoticeTitle.updateUI();
		}
	}

	/**
	 * Cache-then-network: the cached forum detail, stored under the full request URL, is drawn
	 * first, and a fresh request then always follows.
	 */
	private void getTitleDataFromDb() {
		String url = ConfigureUtils.getUrl("bbs_forum_detail")
				+ "&forum_id=" + post_module_id;
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,
				url);
		if (bean != null) {
			if (!TextUtils.isEmpty(bean.getData())) {
				setHeaderViewData(bean.getData(), bean.getSave_time() + "");
			}
		}
		getTitleData();
	}

	/**
	 * The offline toast does not stop the request, so an offline error still reaches the cache
	 * fallback below.
	 */
	private void getTitleData() {
		if (!Util.isConnected()) {
			showToast(R.string.error_connection, 100);
		}
		final String url = ConfigureUtils.getUrl("bbs_forum_detail")
				+ "&forum_id=" + post_module_id;
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						if (ValidateHelper.isHogeValidData(mContext, response)) {
							// The response is cached as DBListBean under the url key, which
							// getTitleDataFromDb and the error branch below read back.
							Util.save(fdb, DBListBean.class, response, url);
							setHeaderViewData(response,
									System.currentTimeMillis() + "");
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						if (!Util.isConnected()) {
							showToast(R.string.error_connection, 100);
						}
						DBListBean bean = (DBListBean) Util.find(fdb,
								DBListBean.class, url);
						if (bean != null) {
							if (!TextUtils.isEmpty(bean.getData())) {
								setHeaderViewData(bean.getData(),
										bean.getSave_time());
							}
						} else {
							// With nothing cached, the whole header block is hidden.
							Util.setVisibility(mModuleMainLayout, View.GONE);
						}
					}
				});
	}

	/**
	 * Only the first parsed item is used. The main layout is made visible before parsing, and a
	 * null list leaves the previously drawn values in place.
	 */
	private void setHeaderViewData(String data, String time) {
		ArrayList<CommunityBBSBean> titleList = CommunityJsonParse
				.getModuleHeaderList(data);
		Util.setVisibility(mModuleMainLayout, View.VISIBLE);
		if (titleList != null) {
			headerBean = titleList.get(0);
			forum_title = headerBean.getTitle();
			ArrayList<String> list = new ArrayList<String>();
			// The order must match currentType in onLoadMore: 0 all, 1 hot, 2 essence.
			list.add("全部");
			list.add("热帖");
			list.add("精华帖");
			pop.setCurrentTitle(forum_title);
			pop.setList(list);
			// The head image is a square of 11 percent of the screen width; a width of 1080 gives
			// 118 px after the int cast.
			CommunityCommonUtil.loadImage(mContext, headerBean.getPicUrl(),
					mModuleTitleHeadImg, (int) (Variable.WIDTH * 0.11),
					(int) (Variable.WIDTH * 0.11),
					R.drawable.community_module_list_default);
			CommunityCommonUtil.loadImage(mContext,
					headerBean.getModule_bg_url(), mModuleTitleBgIv,
					Variable.WIDTH, title_bg_height,
					R.drawable.community_module_header_default);
			mModuleTitleContentName.setText(headerBean.getTitle());
			mModuleTitleContentBrief.setText(headerBean.getBrief());
			// Missing counts are shown as "0" instead of an empty label.
			mModuleTitleContentBriefText1.setText(TextUtils.isEmpty(headerBean.getCares_num()) ? "0":headerBean.getCares_num());
			mModuleTitleContentBriefText2.setText(TextUtils.isEmpty(headerBean.getAll_post_num()) ? "0":headerBean.getAll_post_num());
			is_my_care = headerBean.getIs_my_care();
			// Redraws the follow icon from the server state, so it is correct again after
			// addAttention triggers a header reload.
			changeAttentionState(is_my_care);
			Util.setVisibility(mModuleTitleContentRightLayout, View.VISIBLE);
			Util.setVisibility(mModuleTitleContentLayout, View.VISIBLE);
		}

	}

	/**
	 * Becomes true in the finally block of the first successful list response. After that, onStart
	 * skips its automatic load, and the post button works even if no header has loaded.
	 */
	private boolean dataIsInView = false;

	@Override
	protected void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// Posted on a new main-thread Handler 100 ms later. Every onStart before the first
			// response schedules another load.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 100);
		}
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void getViews() {
		// The list is built in code and inserted at index 0 of the content view, so it is drawn
		// beneath the layout's other children, such as the post button.
		listViewLayout = new ListViewLayout(mContext, Util.toDip(0),
				Util.toDip(0));
		listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setDividerPadding(Util.toDip(1));
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			listViewLayout.setBackgroundColor(getResources().getColor(
					R.color.background));
		}
		listViewLayout.setListLoadCall(this);
		dataListAdapter = new CommunityItemViewAdapter(mContext, true, false);
		listViewLayout.setAdapter(dataListAdapter);
		listViewLayout.setEmptyText("无相关数据");
		// Paging starts disabled. onLoadMore enables it once a page returns at least 10 items.
		listViewLayout.getListView().setPullLoadEnable(false);
		// The post button comes from the activity layout, not from the list header.
		post_iv = (ImageView) findViewById(R.id.post_send_iv);
		header = inflater.inflate(R.layout.community_module_list_header, null);
		initHeaderViews(header);
		listViewLayout.setHeaderView(header);
		((ViewGroup) mContentView).addView(listViewLayout, 0);
	}

	private void initHeaderViews(View myHeader) {
		mModuleTitleContentLayout = (LinearLayout) myHeader
				.findViewById(R.id.module_title_content_layout);
		mModuleTitleLayout = (RelativeLayout) myHeader
				.findViewById(R.id.module_title_layout);
		// All header sizes scale with Variable.WIDTH, and the background image height is reused
		// when setHeaderViewData loads its picture.
		title_bg_height = (int) (0.25 * Variable.WIDTH);
		mModuleMainLayout = (RelativeLayout) myHeader
				.findViewById(R.id.module_main_layout);
		mModuleMainLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
		mModuleTitleHeadImg = (ImageView) myHeader
				.findViewById(R.id.module_title_head_img);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mModuleTitleHeadImg
				.getLayoutParams();
		params2.height = (int) (Variable.WIDTH * 0.11);
		params2.width = (int) (Variable.WIDTH * 0.11);
		mModuleTitleHeadImg.setLayoutParams(params2);
		mModuleTitleBgIv = (ImageView) myHeader
				.findViewById(R.id.module_title_bg_iv);
		RelativeLayout.LayoutParams main_params = (RelativeLayout.LayoutParams) mModuleTitleBgIv
				.getLayoutParams();
		main_params.height = title_bg_height;
		main_params.width = Variable.WIDTH;
		mModuleTitleBgIv.setLayoutParams(main_params);
		mModuleTitleContentName = (DDTextView) myHeader
				.findViewById(R.id.module_title_content_name);
		mModuleTitleContentBrief = (DDTextView) myHeader
				.findViewById(R.id.module_title_content_brief);
		// The brief view is hidden here, although setHeaderViewData still sets its text.
		Util.setVisibility(mModuleTitleContentBrief,View.GONE);
		mModuleTitleContentBriefText1 = (DDTextView) myHeader
				.findViewById(R.id.module_title_content_brief_text1);
		mModuleTitleContentBriefText2 = (DDTextView) myHeader
				.findViewById(R.id.module_title_content_brief_text2);
		mModuleTitleContentRightLayout = (LinearLayout) myHeader
				.findViewById(R.id.module_title_content_right_layout);
		mModuleTitleContentRightImg = (ImageView) myHeader
				.findViewById(R.id.module_title_content_right_img);
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mModuleTitleContentRightImg
				.getLayoutParams();
		// The follow icon is fixed at 23 dp square, whatever the screen width.
		params3.height = Util.toDip(23);
		params3.width = Util.toDip(23);
		mModuleTitleContentRightImg.setLayoutParams(params3);
		mModuleNoticeLayout = (LinearLayout) myHeader
				.findViewById(R.id.module_notice_layout);
		mModuleNoticeTitle = (VerticalScrollTextView) myHeader
				.findViewById(R.id.module_notice_title);
	}

	private void setListener() {
		// Tapping the header background opens the notice list for this forum, passing the id as
		// forum_id.
		mModuleTitleBgIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (headerBean != null) {
					Bundle bundle = new Bundle();
					bundle.putString("forum_id", post_module_id);
					Go2Util.goTo(mContext,
							CommunityCommonUtil.join("CommunityNoticeList"),
							"", "", bundle);
				}
			}
		});
		post_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headerBean != null || dataIsInView) {
					// With no user token, a toast appears and the login flow starts 500 ms later.
					// A successful login then opens the post editor directly.
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						CustomToast.showToast(mContext, "请先登录", 100);
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								MyLoginUtils.getInstance(mContext).goLogin(
										new ILoginListener() {

											@Override
											public void onLoginSuccess(
													Context mContext) {
												showEntrySelect(post_module_id, forum_title);
											}
										});
							}
						}.sendEmptyMessageDelayed(0, 500);
					} else {
						showEntrySelect(post_module_id, forum_title);
					}
				}
			}
		});
		// The notice strip gets a click listener whose body does nothing.
		mModuleNoticeTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// A logged-out user is sent to login. A logged-in user can only toggle the follow state
		// once is_my_care has been filled by a header load.
		mModuleTitleContentRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					goLogin();
				} else {
					if (!TextUtils.isEmpty(is_my_care)) {
						addAttention();
					}
				}
			}
		});
	}
	/**
	 * The bundle is filled from the fields post_module_id and forum_title. Callers pass those same
	 * fields as the arguments.
	 */
	protected void showEntrySelect(String forumId, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("forumId", post_module_id);
		bundle.putString("title", forum_title);
		Go2Util.startDetailActivity(mContext, "CommunityPostEdit", null, bundle);
	}
	/**
	 * Shows the login toast and opens login 500 ms later. Success reloads the header so the follow
	 * state matches the new user, and cancel calls goBack on the callback's context.
	 */
	private void goLogin() {
		CustomToast.showToast(mContext, "请先登录", 100);
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MyLoginUtils.getInstance(mContext).goLogin(
						new ILoginListener() {

							@Override
							public void onLoginSuccess(Context mContext) {
								getTitleDataFromDb();
							}

							@Override
							public void onLoginCancel(Context mContext) {
								((BaseActionBarActivity) mContext).goBack();
							}

						});
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	private void changeAttentionState(String care) {
		// TextUtils.equals treats null as not "1", so a null state shows the add icon.
		if (TextUtils.equals(care, "1")) {
			ThemeUtil.setImageResource(mContext, mModuleTitleContentRightImg,
					R.drawable.community_module_right_added);
		} else {
			ThemeUtil.setImageResource(mContext, mModuleTitleContentRightImg,
					R.drawable.community_module_right_add);
		}

	}

	/**
	 * The endpoint is chosen by the current state: anything but "1" calls bbs_care_care to follow,
	 * and "1" calls bbs_care_deleteCare to unfollow. Both use care_type=1 and the header item's id
	 * as uorf_id.
	 */
	private void addAttention() {
		if (!Util.isConnected()) {
			showToast(R.string.error_connection, 100);
			return;
		}
		String url;
		if (!TextUtils.equals(is_my_care, "1")) {
			url = ConfigureUtils.getUrl("bbs_care_care")
					+ "&care_type=1&uorf_id=" + headerBean.getId();
		} else {
			url = ConfigureUtils.getUrl("bbs_care_deleteCare")
					+ "&uorf_id=" + headerBean.getId() + "&care_type=1";
		}
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						if (ValidateHelper.isHogeValidData(mContext, response)) {
							try {
								JSONObject obj = new JSONObject(response);
								// The server's "care" string is shown as the toast, then the
								// header is reloaded to pick up the new state and counts. A
								// missing "care" key throws, is logged, and skips the reload.
								showToast(obj.getString("care"), 102);
								getTitleData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						if (!Util.isConnected()) {
							showToast(R.string.error_connection, 100);
						}
					}
				});
	}

	/**
	 * Reacts only when the action matches and upload_state is exactly "success". It then refreshes
	 * the list and marks it to scroll to the top on the next onResume.
	 */
	private class CommunityNoteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String state = intent.getStringExtra("upload_state");
			if (action.equals("CommunityNote_Updata")&&TextUtils.equals(state,"success")) {
				shouldScrollTop = true;
				onLoadMore(listViewLayout, true);

			}
		}

	}

	@Override
	protected void onDestroy() {
		// Clearing the field after unregistering keeps a second call from unregistering the same
		// receiver twice.
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}

		super.onDestroy();
		MyLoginUtils.getInstance(mContext).unregister(this);
	}

	private void registerBroadCast() {
		// The null guard stops a second registration of the same action.
		if (receiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CommunityNote_Updata");
			receiver = new CommunityNoteReceiver();
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onLoadMore(final ListViewLayout xListLayout,
			final boolean isRefresh) {
		// Offline only adds a toast; the request still goes out and its failure is handled by the
		// error listener.
		if (!Util.isConnected()) {
			showToast(R.string.error_connection, 100);
		}
		final DataListAdapter adapter = xListLayout.getAdapter();
		// A refresh starts at 0, while paging continues from the adapter's count. With 40 items
		// shown, the next request asks for offset=40&count=20.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		String url = ConfigureUtils.getUrl("bbs_post_index")
				+ "&forum_id="
				+ post_module_id
				+ "&offset="
				+ offset
				+ "&count=20";
		if (currentType == 1) {
			url = url + "&is_hot=1";
		} else if (currentType == 2) {
			url = url + "&is_essence=1";
		}
		// Location is appended only when both latitude and longitude are set.
		if (!TextUtils.isEmpty(Variable.LNG)&&!TextUtils.isEmpty(Variable.LAT)) {
			url = url + "&baidu_latitude=" + Variable.LAT
					+ "&baidu_longitude=" + Variable.LNG;
		}
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						try {
							try {
								// An invalid response clears the list on refresh but keeps the
								// loaded items when paging.
								if (!ValidateHelper.isValidData(mActivity,
										response, false)) {
									if (isRefresh) {
										adapter.clearData();
									}
									return;
								}
								ArrayList<CommunityDataBean> dataList = CommunityJsonParse
										.getModuleListData(response);
								if (dataList != null && dataList.size() > 0) {
									if (isRefresh) {
										adapter.clearData();
										xListLayout.updateRefreshTime();
									}
									adapter.appendData(dataList);
									xListLayout.setRefreshTime(System
											.currentTimeMillis() + "");
								} else {
									if (!isRefresh) {
										showToast("没有更多数据", 0);
									} else {
										adapter.clearData();
									}
								}
								// A page of 20 items keeps paging on, and a page of 7 turns it
								// off.
								xListLayout
										.setPullLoadEnable(dataList.size() >= 10);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} finally {
							// Runs even after an invalid or unparsable response, so the loading
							// state always ends and onStart stops reloading.
							dataIsInView = true;
							listViewLayout.showData(true);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// A failed request shows the failure view and leaves dataIsInView
						// unchanged, so the next onStart tries again.
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, error);
					}
				});
	}

	/**
	 * 筛选相关动态定义
	 */
	private ScrollView sv;
	/**
	 * One auto-wrapping chip row per filter. Row numbers 1 to 6 are the keys of index_map,
	 * index_map_temp and right_iv.
	 */
	private EventAutoNextLineLinearlayout center_1_ll, center_2_ll,
			center_3_ll, center_4_ll, center_5_ll, center_6_ll;

	private LinearLayout content_ll, selection_for_event, content_cancel_ll;
	private DDTextView left_1, left_2, left_3, left_4, left_5, left_6,
			selection_ok;

	private PopupWindow selectionPop;

	private RelativeLayout selection_1, selection_2, selection_3, selection_4,
			selection_5, selection_6;

	/**
	 * In each options list, a chip's position is the value stored in the index maps, and position
	 * 0 is always the no-limit choice.
	 */
	ArrayList<String> list1 = new ArrayList<String>() {
		{
			add("不限");
			add("活动");
		}
	};
	ArrayList<String> list2 = new ArrayList<String>() {
		{
			add("不限");
			add("1km");
			add("5km");
			add("10km");
		}
	};
	/**
	 * Filled at runtime by getActiveType, with "全部" at position 0.
	 */
	ArrayList<String> list3 = new ArrayList<String>();
	ArrayList<String> list4 = new ArrayList<String>() {
		{
			add("不限");
			add("收费");
			add("免费");
		}
	};
	ArrayList<String> list5 = new ArrayList<String>() {
		{
			add("不限");
			add("今天");
			add("近一周");
			add("近一个月");
		}
	};
	ArrayList<String> list6 = new ArrayList<String>() {
		{
			add("不限");
			add("即将开始");
			add("进行中");
			add("已结束");
		}
	};

	private ArrayList<CommunityColumnBean> active_type_list;
	/**
	 * Filter values written only by the confirm button; each default matches position 0 of its
	 * row.
	 */
	private String is_activity = "0";
	private String distance = "";
	private String type_id = "";
	private String charge_type = "0";
	private String date_search = "0";
	private String time_status = "0";

	/**
	 * Inflates the filter view into a full-screen, focusable popup that can be dismissed by an
	 * outside touch, which needs the background drawable set below. setData2PopView resets the
	 * maps and draws rows 1, 2, 4, 5 and 6; row 3 is drawn once getActiveType's request returns.
	 */
	private void initSelection() {
		pop_view = DDUIApplication
				.getView(mContext, R.layout.selection_layout);

		selection_for_event = (LinearLayout) pop_view
				.findViewById(R.id.selection_for_event);
		// The event-only section stays hidden until row 1 has a non-zero pick; see setCurrentData.
		Util.setVisibility(selection_for_event, View.GONE);
		selection_1 = (RelativeLayout) pop_view.findViewById(R.id.selection_1);

		sv = (ScrollView) pop_view.findViewById(R.id.main_scroll);
		content_cancel_ll = (LinearLayout) pop_view
				.findViewById(R.id.content_cancel_ll);
		content_ll = (LinearLayout) pop_view.findViewById(R.id.content_ll);
		left_1 = (DDTextView) pop_view.findViewById(R.id.left_1);
		center_1_ll = (EventAutoNextLineLinearlayout) pop_view
				.findViewById(R.id.center_1_ll);

		right_1 = (ImageView) pop_view.findViewById(R.id.right_1);

		selection_2 = (RelativeLayout) pop_view.findViewById(R.id.selection_2);
		left_2 = (DDTextView) pop_view.findViewById(R.id.left_2);
		center_2_ll = (EventAutoNextLineLinearlayout) pop_view
				.findViewById(R.id.center_2_ll);
		right_2 = (ImageView) pop_view.findViewById(R.id.right_2);

		selection_3 = (RelativeLayout) pop_view.findViewById(R.id.selection_3);
		left_3 = (DDTextView) pop_view.findViewById(R.id.left_3);
		center_3_ll = (EventAutoNextLineLinearlayout) pop_view
				.findViewById(R.id.center_3_ll);
		right_3 = (ImageView) pop_view.findViewById(R.id.right_3);

		selection_4 = (RelativeLayout) pop_view.findViewById(R.id.selection_4);
		left_4 = (DDTextView) pop_view.findViewById(R.id.left_4);
		center_4_ll = (EventAutoNextLineLinearlayout) pop_view
				.findViewById(R.id.center_4_ll);
		right_4 = (ImageView) pop_view.findViewById(R.id.right_4);

		selection_5 = (RelativeLayout) pop_view.findViewById(R.id.selection_5);
		left_5 = (DDTextView) pop_view.findViewById(R.id.left_5);
		center_5_ll = (EventAutoNextLineLinearlayout) pop_view
				.findViewById(R.id.center_5_ll);
		right_5 = (ImageView) pop_view.findViewById(R.id.right_5);
		selection_6 = (RelativeLayout) pop_view.findViewById(R.id.selection_6);
		left_6 = (DDTextView) pop_view.findViewById(R.id.left_6);
		center_6_ll = (EventAutoNextLineLinearlayout) pop_view
				.findViewById(R.id.center_6_ll);

		center_1_ll.setVisibility(View.VISIBLE);
		center_2_ll.setVisibility(View.VISIBLE);
		center_3_ll.setVisibility(View.VISIBLE);
		center_4_ll.setVisibility(View.VISIBLE);
		center_5_ll.setVisibility(View.VISIBLE);
		center_6_ll.setVisibility(View.VISIBLE);

		right_6 = (ImageView) pop_view.findViewById(R.id.right_6);

		selection_ok = (DDTextView) pop_view.findViewById(R.id.selection_ok);

		selectionPop = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		selectionPop.setContentView(pop_view);
		selectionPop.setOutsideTouchable(true);
		selectionPop.setBackgroundDrawable(new ColorDrawable(0x33000000));
		selectionPop.setFocusable(true);
		content_cancel_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectionPop.dismiss();
			}
		});
		selection_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commits the pending picks for rows 1 to 6 and turns them into filter values.
				for (int i = 1; i < 7; i++) {
					index_map.put(i, index_map_temp.get(i));
				}
				is_activity = index_map.get(1) + "";
				// Distance index 1, 2 or 3 maps to "1", "5" or "10", and index 0 clears the
				// distance.
				switch (index_map.get(2)) {
				case 0:
					distance = "";
					break;
				case 1:
					distance = "1";
					break;
				case 2:
					distance = "5";
					break;
				case 3:
					distance = "10";
					break;
				default:
					break;
				}
				if (active_type_list != null && active_type_list.size() > 0) {
					// list3 starts with an extra "all" entry, so shift by one
					int position = index_map.get(3) - 1;
					if (position < active_type_list.size() && position > -1) {
						type_id = active_type_list.get(position).getId();
					} else {
						type_id = "";
					}
				} else {
					type_id = "";
				}
				// Index 1 maps to "2" and index 2 maps to "1", so the stored code does not equal
				// the position.
				switch (index_map.get(4)) {
				case 0:
					charge_type = "0";
					break;
				case 1:
					charge_type = "2";
					break;
				case 2:
					charge_type = "1";
					break;
				default:
					charge_type = "0";
					break;
				}
				// These two rows store their raw position as the filter value.
				date_search = index_map.get(5) + "";
				time_status = index_map.get(6) + "";
				onLoadMore(listViewLayout, true);
				// The dismiss that follows finds no pending differences, because the picks were
				// just copied.
				selectionPop.dismiss();
			}
		});
		selectionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Resets each pending pick that differs from the committed one and redraws that
				// row, so taps made without confirming are dropped. The boxed values are small
				// indexes taken from the Integer cache, so != behaves as a value comparison here.
				for (int i = 1; i < 7; i++) {
					if (index_map_temp.get(i) != index_map.get(i)) {
						index_map_temp.put(i, index_map.get(i));
						switch (i) {
						case 1:
							setCurrentData(1, center_1_ll, list1, false);
							break;
						case 2:
							setCurrentData(2, center_2_ll, list2, false);
							break;
						case 3:
							setCurrentData(3, center_3_ll, list3, false);
							break;
						case 4:
							setCurrentData(4, center_4_ll, list4, false);
							break;
						case 5:
							setCurrentData(5, center_5_ll, list5, false);
							break;
						case 6:
							setCurrentData(6, center_6_ll, list6, false);
							break;

						default:
							break;
						}
					}

				}
			}
		});
		setData2PopView();
		getActiveType();
	}

	private View pop_view;
	private ImageView right_1, right_2, right_3, right_4, right_5, right_6;
	HashMap<Integer, Integer> index_map = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> index_map_temp = new HashMap<Integer, Integer>();

	/**
	 * Maps each row number to its arrow icon and sets every pending and committed pick to 0. Row 3
	 * is left for getActiveType to draw.
	 */
	private void setData2PopView() {
		right_iv.put(1, right_1);
		right_iv.put(2, right_2);
		right_iv.put(3, right_3);
		right_iv.put(4, right_4);
		right_iv.put(5, right_5);
		right_iv.put(6, right_6);
		index_map = new HashMap<Integer, Integer>();
		index_map_temp = new HashMap<Integer, Integer>();
		index_map.put(1, 0);
		index_map.put(2, 0);
		index_map.put(3, 0);
		index_map.put(4, 0);
		index_map.put(5, 0);
		index_map.put(6, 0);
		index_map_temp.put(1, 0);
		index_map_temp.put(2, 0);
		index_map_temp.put(3, 0);
		index_map_temp.put(4, 0);
		index_map_temp.put(5, 0);
		index_map_temp.put(6, 0);
		setCurrentData(1, center_1_ll, list1, false);
		setCurrentData(2, center_2_ll, list2, false);
		setCurrentData(4, center_4_ll, list4, false);
		setCurrentData(5, center_5_ll, list5, false);
		setCurrentData(6, center_6_ll, list6, false);
	}

	HashMap<Integer, ImageView> right_iv = new HashMap<Integer, ImageView>();

	/**
	 * Rebuilds one row from scratch: it clears the chips, sets whether all lines are shown, and
	 * adds one chip per option. The chip at the row's pending index gets the rounded outline and
	 * the main color. When the layout reports a wrapped line, the row's arrow is shown pointing up
	 * when expanded or down when collapsed, and tapping it redraws the row with the opposite
	 * setting.
	 */
	private void setCurrentData(final int type,
			EventAutoNextLineLinearlayout center_ll,
			final ArrayList<String> list, final boolean showAllChild) {
		if (list != null) {
			// Row 1 also toggles the event-only section: pending index 0 hides it, and any other
			// index shows it.
			if (type == 1) {
				if (index_map_temp.get(type) == 0) {
					Util.setVisibility(selection_for_event, View.GONE);
				} else {
					Util.setVisibility(selection_for_event, View.VISIBLE);
				}
			}
			center_ll.removeAllViews();
			center_ll.setShowAllChild(showAllChild);
			center_ll
					.addHasNewLineListener(new EventAutoNextLineLinearlayout.HasNewLineListener() {

						@Override
						public void hasNewLine() {
							Util.setVisibility(right_iv.get(type),
									View.VISIBLE);
							if (showAllChild) {
								ThemeUtil.setImageResource(mContext,
										right_iv.get(type),
										R.drawable.event_options_up);
							} else {
								ThemeUtil.setImageResource(mContext,
										right_iv.get(type),
										R.drawable.event_options_down);
							}
							right_iv.get(type).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											setCurrentData(type, center_ll,
													list, !showAllChild);

										}
									});
						}
					});
			int size = list.size();
			for (int i = 0; i < size; i++) {
				final int click_i = i;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout ll = new LinearLayout(mContext);
				ll.setPadding(Util.dip2px(5), 0, Util.dip2px(5), 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				ll.setLayoutParams(params);

				DDTextView tv = new DDTextView(mContext, null);
				tv.setPadding(Util.dip2px(5), 0, Util.dip2px(5), 0);
				tv.setTextSize(14);
				tv.setText(list.get(i));
				if (index_map_temp != null && i == index_map_temp.get(type)) {
					tv.setBackgroundDrawable(ViewBackGroundUtil
							.myCustomShape(100, Color.WHITE, 1, ConfigureUtils.getButtonBg(moduleConfig)));
					tv.setTextColor(ConfigureUtils.getMainColor(moduleConfig));
				} else {
					tv.setTextColor(0xff333333);
				}

				ll.addView(tv);

				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the pending map changes here, and the row is redrawn to move the
						// highlight; the confirm button commits the pick.
						index_map_temp.put(type, click_i);
						setCurrentData(type, center_ll, list, showAllChild);

					}
				});
				center_ll.addView(ll);
			}
		}
	}
}
