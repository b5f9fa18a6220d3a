/*
 * Forum tab screen. It loads a list of forum columns (father=1), builds one ListViewLayout page
 * per column in a ViewPager under a tab strip, and loads each page's posts 20 at a time. onResume
 * calls loadTab after 200 ms until a page has handled a server response. loadTab caches the column
 * JSON by URL and falls back to that cache when the request fails. setColumn reuses pages by index
 * and sets columnId for the first page; onPageSelected sets it before loading the chosen page.
 * onLoadMore builds its URL from columnId. A floating post button opens the post editor, asking
 * for login first when no user token is set.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dingdone.baseui.tab.DDPagerTabStrip;
import com.dingdone.baseui.utils.DDScreenUtils;
import com.dingdone.baseui.widget.DDViewPager;
import com.zenbefen.android.community.base.ActionBarView;
import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.base.ModuleBackEvent;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.adapter.BBSListAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityColumnBean;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CustomToast;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityBBSFragment extends BaseActionBarFragment implements
		DataLoadListener<ListViewLayout>, ModuleBackEvent {
	private FrameLayout contentLayout;

	private DDPagerTabStrip columnTab;
	private DDViewPager tabViewPager;
	/**
	 * Tab strip height in px. It is replaced with DDScreenUtils.to320(35) when the strip is built
	 * and passed as the first size argument to each new page.
	 */
	private int tabHeight = 35;

	/**
	 * Pages in tab order: page i belongs to tabDatas entry i.
	 */
	private List<ListViewLayout> listViews; // 列表数据
	private ImageView post_iv;
	private RelativeLayout post_send_rl;

	private List<CommunityColumnBean> tabDatas;

	private String bbsModuleTitle; // 传进来的模块名称
	/**
	 * Read by onLoadMore to build the request URL. It must be set to the target page's column
	 * before that page loads.
	 */
	private String columnId; // 当前选择的BBS表ID
	/**
	 * Set after any page handles a server response. From then on onResume no longer reloads the
	 * tabs.
	 */
	private boolean dataIsInView = false;//数据是否在view中展示了

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs fragment arguments; without them getArguments returns null and this line throws.
		bbsModuleTitle = getArguments().getString("moduleTitle");

	}

	protected void initActionBar() {
		super.initActionBar();
		actionBar.removeLeftView(ActionBarView.BACK_ID);
		actionBar.setTitle(bbsModuleTitle);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		super.getContentView(inflater);
		contentView = inflater.inflate(R.layout.community_main_layout, null);
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			contentView.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			contentView.setBackgroundColor(getResources().getColor(
					R.color.background));
		}
		initBaseViews(contentView);
		contentLayout = (FrameLayout) contentView
				.findViewById(R.id.content_layout);
		post_iv = (ImageView) contentView.findViewById(R.id.post_send_iv);
		post_send_rl = (RelativeLayout) contentView
				.findViewById(R.id.post_send_rl);
		// The cast requires post_send_rl to be a direct child of a FrameLayout in
		// community_main_layout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) post_send_rl.getLayoutParams();
		params.bottomMargin = Util.dip2px(20);
		post_send_rl.setLayoutParams(params);
		setListener();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tabs keep reloading on each resume until some page has shown server data.
		if(!dataIsInView){
			new Handler().postDelayed(new Runnable() {		
				@Override
				public void run() {
					loadTab();		
				}
			}, 200);
		}	
	}

	protected void showEntrySelect(){
		Go2Util.startDetailActivity(mContext, "CommunityPostEdit", null, null);
	}

	private void setListener() {
		post_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty token means the user is not logged in. The code shows a toast and opens
				// login 500 ms later; the editor opens only from the login-success callback.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					CustomToast.showToast(mContext, "请先登录", 100);
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							MyLoginUtils.getInstance(mContext).goLogin(new ILoginListener() {
								@Override
								public void onLoginSuccess(Context mContext) {
									showEntrySelect();
								}
							});
						}
					}.sendEmptyMessageDelayed(0, 500);
					return;
				}
				showEntrySelect();
			}
		});

		// Cover-layer retries show the loading cover and fetch the columns again one second later.
		android.view.View.OnClickListener reloadListener=new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coverLayer.showLoading();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadTab();
					}
				},1000);
			}
		};
		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		coverLayer.setEmptyClickListener(reloadListener);
		coverLayer.setFailureClickLisntener(reloadListener);
		coverLayer.setReConnectClickListener(reloadListener);
	}


	/**
	 * 获取分栏
	 */
	protected void loadTab() {
		// The column list is requested with father=1. The full URL also serves as the cache key
		// for the saved response.
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("father", "1");
		final String url = ConfigureUtils.getUrl("bbs_forum_index", params);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if(ValidateHelper.isHogeValidData(mContext, response)){
					// The raw response is cached before parsing, so the cache holds it even if
					// building the tabs then fails.
					Util.save(fdb, DBListBean.class, response, url);
					try {
						tabDatas = CommunityJsonParse
								.getBBSTabBeanList(response);
						setColumn(tabDatas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On invalid data the failure cover appears only when nothing is cached for
					// this URL. With a cache, the current views stay as they are.
					DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,  url);
					if (bean == null) {
						coverLayer.showFailure();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// The failure cover is shown first and removed again only if the cached columns
				// parse and build.
				coverLayer.showFailure();
				if (!Util.isConnected()) {
					CustomToast.showToast(mContext, R.string.error_connection,100);
				}
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean != null && !TextUtils.isEmpty(bean.getData())) {
					try {
						tabDatas = CommunityJsonParse.getBBSTabBeanList(bean.getData());
						setColumn(tabDatas);
						coverLayer.hideAll();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 初始化分栏内容,由setColumn调用
	 */
	private void initColumn(List<CommunityColumnBean> tab_list) {
		// The strip and pager are built only on the first call. Later calls just update the
		// strip's visibility.
		if(columnTab == null && tabViewPager == null){
			columnTab = new DDPagerTabStrip(mContext);
			tabViewPager = new DDViewPager(mContext,null);
			tabViewPager.setOnTouchListener(this);

			// The pager is added before the strip, so the strip is drawn on top of the pager's
			// upper edge.
			contentLayout.addView(tabViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			contentLayout.addView(columnTab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			columnTab.setIndicatorStyle(1);

			FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) columnTab.getLayoutParams();
			tabHeight = DDScreenUtils.to320(35);
			lpColumns.height = tabHeight;
			columnTab.setLayoutParams(lpColumns);
			columnTab.setIndicatorColor(moduleConfig != null? ConfigureUtils.getMainColor(moduleConfig): Color.parseColor("#76B8D7"));
			columnTab.setTextSize(16);
			// Tabs stretch to fill the width only when there are 5 or fewer columns; for example,
			// 4 columns expand and 6 do not.
			columnTab.setShouldExpand(tab_list.size() <=5? true:false);
			columnTab.setTabTextColor(ConfigureUtils.getTabTextColor(moduleConfig));

			tabViewPager.setAdapter(getAdapter());
			columnTab.setViewPager(tabViewPager);
			columnTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Sets columnId before loading, because onLoadMore builds its URL from it;
					// then refreshes the selected page.
					columnId = tabDatas.get(position).getId();
					onLoadMore(listViews.get(position), true);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		if (tab_list != null) {
			columnTab.setVisibility(tab_list.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Pages are kept by index. With 3 existing pages and 5 columns, pages 0–2 are reused and 3–4
	 * are created. With 2 columns, only pages 0–1 remain.
	 */
	private void setColumn(List<CommunityColumnBean> tabList) {
		initColumn(tabList);
		if (listViews == null) {
			listViews = new ArrayList<>();
		}
		List<ListViewLayout> newViews = new ArrayList<>();
		for (int i = 0; i < tabList.size(); i++) {
			ListViewLayout listView;
			if (i >= listViews.size()) {
				listView = new ListViewLayout(getContext(), tabHeight,0);
				listView.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
				listView.setListLoadCall(this);
				BBSListAdapter adapter = new BBSListAdapter(mContext,true);
				listView.setAdapter(adapter);
				listView.setEmptyText("无相关数据");
				listView.getListView().setPullLoadEnable(false);
			} else {
				listView = listViews.get(i);
			}
			listView.setPullLoadEnable(false);
			// Clearing the local flag lets onLoadMore send network requests for this page.
			listView.setLocal(false);
			newViews.add(listView);
			// Only the first column loads right away. The other pages load when their tab is
			// selected.
			if (i == 0) {
				// 加载第一个栏目
				columnId = tabDatas.get(i).getId();
				////第一次进来不显示loading
				listView.firstLoad();
			}
		}
		// The list is swapped in before notifying, so the pager reads the new pages and the new
		// count.
		listViews = newViews;
		tabViewPager.getAdapter().notifyDataSetChanged();
	}

	private PagerAdapter getAdapter() {
		return new PagerAdapter() {
			@Override
			public CharSequence getPageTitle(int position) {
				// Returns an empty title when there are no columns.
				return tabDatas != null && tabDatas.size() > 0 ? tabDatas.get(position).getTitle(): "";
			}
			@Override
			public int getCount() {
				// One page a tab; no tabs, no pages.
				return tabDatas != null ? tabDatas.size() : 0;
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A reused page may still be attached to the pager, so it is added only when it
				// has no parent.
				View view = listViews.get(position);
				if (view.getParent() == null) {
					((ViewPager) container).addView(view, 0);
				}
				return view;
			}
		};
	}

	@Override
	public void onLoadMore(final ListViewLayout xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter != null) {
			if (!Util.isConnected()) {
				CustomToast.showToast(mContext, R.string.error_connection, 100);
			}
			// A refresh starts at offset 0. Loading more starts after the rows already shown; with
			// 20 rows the next request asks for offset=20&count=20.
			int offset = 0;
			if (!isRefresh) {
				offset = adapter.getCount();
			}
			final String url = ConfigureUtils.getUrl("bbs_forum_index") + "&fid="+ columnId + "&offset=" + offset + "&count=20";
			// When an empty page refreshes, cached rows for this exact URL are shown at once while
			// the network request still runs.
			if (isRefresh&& xListLayout.getAdapter().isEmpty()) {
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean != null) {
					ArrayList<CommunityBBSBean> data = CommunityJsonParse.getBBSBeanList(bean.getData());
					if (data != null && data.size() != 0) {
						adapter.clearData();
						// Shows a refresh progress of 60 density-scaled pixels and the cache's
						// save time.
						xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
						xListLayout.setRefreshTime(bean.getSave_time());
						adapter.appendData(data);
						xListLayout.showData(false);
					}
				}
			}
			if (!xListLayout.isLocal()) {
				mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void successResponse(String response) {
						coverLayer.hideAll();
						try {
							if(ValidateHelper.isValidData(mActivity, response)){
								if (isRefresh) {
									// Only refresh responses are cached. Those URLs always have
									// offset=0, matching the cache lookup above.
									Util.save(fdb, DBListBean.class, response, url);
								}
								List<CommunityBBSBean> data = CommunityJsonParse.getBBSBeanList(response);
								// An empty result on load-more only shows a toast. On refresh it
								// empties the page.
								if (data == null || data.size() == 0) {
									if (!isRefresh) {
										showToast("没有更多数据",0);
									} else {
										adapter.clearData();
									}
								} else {
									if (isRefresh) {
										adapter.clearData();
										xListLayout.updateRefreshTime();	
									}
									xListLayout.setRefreshTime(System.currentTimeMillis()+ "");
									adapter.appendData((ArrayList<CommunityBBSBean>) data);
								}
								// Load-more stays on only after a full page: 20 rows enable it,
								// while 19 or an empty result turn it off.
								xListLayout.setPullLoadEnable(data != null && data.size() >= 20);
							}else{
								if(isRefresh){
									adapter.clearData();
								}
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// The flag is set even when the response was invalid or failed to
							// parse, which stops further tab reloads on resume.
							dataIsInView = true;
							xListLayout.showData(true);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// A failed request shows the page's own failure view and the error
						// message, and leaves the rows it already has.
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, error);
					}
				});
			}
		}
	}
}
