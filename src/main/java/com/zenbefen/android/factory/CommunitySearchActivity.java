/*
 * Runs a keyword search over community forums or posts and keeps a history of recent keywords.
 * onCreate opens a local SQLite store of past keywords, registers a broadcast receiver, builds the
 * views and shows the recent-keyword list. Pressing Enter saves the keyword and calls onLoadMore,
 * which builds a request URL, parses the reply into beans and fills SearchAdapter. The recent list
 * (xlistView) and the result list (listViewLayout) share the screen, and the code swaps their
 * visibility. The search type lives only as the text of currentSearchItemTV, which onLoadMore,
 * SearchAdapter.getView and changeBbsPostTv all read or set.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dingdone.base.db.DDSqlite;
import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.adapter.BBSSearchAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.CustomToast;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.xlistview.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements DataLoadListener so that listViewLayout calls back into onLoadMore when it needs a
 * page.
 */
public class CommunitySearchActivity extends BaseActionBarActivity implements
DataLoadListener<ListViewLayout>{
	private View mContentView,mTitleView,mPopView;
	private EditText mSearchET;
	private DDTextView currentSearchItemTV;
	private DDTextView mCancelTV;
	private PopupWindow mChoosePop;
	private LinearLayout mChooseLL;
	/**
	 * Menu id given to addCustomerMenu for the cancel label and matched again in onMenuClick.
	 */
	public final int SEARCH_CANCEL = 6;
	public final int SEARCH_INPUT = 1;
	private ImageView mChooseIV,mDelIV;
	private DDTextView bbsTV, postTV;
	private ListViewLayout listViewLayout;
	private SearchAdapter adapter;
	private XListView xlistView;
	/**
	 * Last rows read from the keyword table; both database methods reuse and overwrite it.
	 */
	private ArrayList<CommunityBBSBean> beanlist = null; 
	private BBSSearchAdapter recentlyAdapter = null;
	private String url = null;
	/**
	 * Page size sent as count, and also the threshold that decides whether pull-to-load stays
	 * enabled.
	 */
	private int DEFAULT_COUNT = 20;
	private BroadcastReceiver mBroadcastReceiver;
	DDSqlite db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.community_search_layout, null);
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());// 设置背景色
		} else {
			mContentView.setBackgroundColor(getResources().getColor(R.color.background));// 设置背景色
		}
		//创建sqlite　存储搜索词的关键词存储和读取
		db=DDSqlite.create(mContext,"communityword.db",Variable.IS_DEBUG);
		mBroadcastReceiver = new BBSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CommunitySearchActivity.BROADCAST_ACTION);
		// Registered here and unregistered in onDestroy, so each created activity holds exactly
		// one registration.
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		setContentView(mContentView);
		// initView looks up views inside mTitleView, and setListener uses mSearchET and
		// currentSearchItemTV, so the title bar views must be built before either runs.
		initBaseViews();//先加载initactionbar
		initView();
		//获取关键词
		getRecentlyWordFromDB();
		setListener();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// Opaque white, used for the header shape and the cancel text colour.
		int titleColor =0xffffffff;
		mTitleView = LayoutInflater.from(mContext).inflate(R.layout.community_search_header, null);
		RelativeLayout root_rl = (RelativeLayout)mTitleView.findViewById(R.id.search_header_layout1);
		root_rl.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(5, Color.parseColor("#ffffff"), 1, titleColor));
		currentSearchItemTV = (DDTextView) mTitleView.findViewById(R.id.community_search_choose_tv);
		mSearchET = (EditText) mTitleView.findViewById(R.id.community_search_input_et);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(Util.toDip(8), Util.toDip(5), Util.toDip(45), Util.toDip(5));
		mTitleView.setLayoutParams(lp);
		
		// add custom view
		actionBar.addLeftView(1, mTitleView);
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		mCancelTV = new DDTextView(mContext, null);
		mCancelTV.setLayoutParams(lp1);
		mCancelTV.setText("取消");
		mCancelTV.setGravity(Gravity.CENTER_VERTICAL);
		mCancelTV.setPadding(0, 0, Util.toDip(10), 0);
		mCancelTV.setTextColor(titleColor);
		// Registering under SEARCH_CANCEL is what routes a tap on this label to the finish branch
		// of onMenuClick.
		actionBar.addCustomerMenu(SEARCH_CANCEL, mCancelTV);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case SEARCH_CANCEL:
			// finish only schedules the close, so hiding the keyboard afterwards still works on
			// the live view.
			finish();
			Util.hideSoftInput(mCancelTV);
			break;
		default:
			super.onMenuClick(mid, v);
			break;
		}
	}
	//加载
	@SuppressLint("NewApi")
	private void initView(){
		
		/*************************下列代码为最近搜索*******************************/
		xlistView = (XListView)findViewById(R.id.history_list_view);
		xlistView.setBackgroundColor(Color.parseColor("#ebebeb"));
		xlistView.init(0,0);
		listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(0));
		listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setDividerPadding(Util.toDip(1));
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());// 设置背景色
		} else {
			listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));// 设置背景色
		}

		listViewLayout.setDividerPadding(Util.toDip(1));
		// From here on, pulls and refreshes on the result list come back through onLoadMore.
		listViewLayout.setListLoadCall(this);		
		adapter = new SearchAdapter(mContext);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("暂无相关数据");
		((ViewGroup) mContentView).addView(listViewLayout, 0);
		
		mPopView = DDUIApplication.getView(mContext, R.layout.community_search_choose_pop);
		bbsTV = (DDTextView) mPopView.findViewById(R.id.item_search_bbs_tv);
		postTV = (DDTextView) mPopView.findViewById(R.id.item_search_post_tv);
		// The non-null background drawable, together with outside-touchable, lets a tap outside
		// the popup dismiss it.
		mChoosePop = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		mChoosePop.setContentView(mPopView);
		mChoosePop.setFocusable(true);
		mChoosePop.setBackgroundDrawable(new ColorDrawable(0x80000000));
		mChoosePop.setOutsideTouchable(true);
		
		mChooseLL = (LinearLayout) mTitleView.findViewById(R.id.community_search_choose_ll);
		mChooseIV = (ImageView) mTitleView.findViewById(R.id.community_search_choose_iv);
		mDelIV = (ImageView) mTitleView.findViewById(R.id.community_search_del_iv);
			}
	//监听
	private void setListener(){	

		
		mSearchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
								
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both branches reload the recent-keyword list, so any edit hides the results and
				// shows history again; only the delete icon's visibility depends on whether text
				// is present.
				if (s.length() ==0) {
					Util.setVisibility(mDelIV, View.GONE);
					getRecentlyWordFromDB();
				} else{
					Util.setVisibility(mDelIV, View.VISIBLE);
					getRecentlyWordFromDB();
				}
			}
		});
		/**
		 * 软键盘回车后搜索，更改列表显示
		*/
		mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
					// Only an Enter key event triggers a search; an IME action that arrives with a
					// null event is ignored, and returning false leaves default handling in place.
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						
						// The check runs 200 ms later on the main thread and reads the field's
						// text at that moment.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Util.hideSoftInput(mSearchET);
								// The emptiness test uses the untrimmed text: for "  " it passes,
								// the trimmed "" is not saved, but the search still runs with "
								// ".
								if (TextUtils.isEmpty(mSearchET.getText().toString())) {
									showToast("搜索内容不能为空", 100);
								} else{
									//存储关键词并加载搜索结果
									setRecentlyWordToDB(mSearchET.getText().toString().trim());
									Util.setVisibility(listViewLayout, View.VISIBLE);
									Util.setVisibility(xlistView, View.GONE);
									// A refresh request, so onLoadMore uses offset 0 and replaces
									// the list.
									onLoadMore(listViewLayout, true);
								}
							}
						}, 200);
					}
				return false;
			}
		});
		
		// Toggles the type chooser, showing it anchored below the title bar.
		mChooseLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mChoosePop != null && mChoosePop.isShowing()) {
					mChoosePop.dismiss();
				} else {
					mChoosePop.showAsDropDown(mTitleView);
				}
			}
		});
		
		//删除关键字的点击事件
		mDelIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with length 0, which hides the delete
				// icon and reloads history before the explicit reload below.
				mSearchET.setText("");
				getRecentlyWordFromDB();
			}
		});
		
		bbsTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The first argument becomes the selected type and the second is greyed out.
				changeBbsPostTv(bbsTV, postTV);
			}
		});
		postTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBbsPostTv(postTV, bbsTV);
			}
		});
		
	}
	
	//以下方法操作数据库
	private void setRecentlyWordToDB(String str) {
		// An empty string is never stored; any other keyword is saved only if no stored title
		// equals it exactly (case-sensitive), so saving "abc" twice leaves one row.
		if ("".equals(str)) {
			return;
		} else if(str.length() > 0) {
			
			CommunityBBSBean recentlyWordBean = new CommunityBBSBean();
			recentlyWordBean.setTitle(str);
			// If findAll returns null, beanlist keeps whatever the previous call left in it.
			if (db.findAll(CommunityBBSBean.class) != null) {
				beanlist = (ArrayList<CommunityBBSBean>) db.findAll(CommunityBBSBean.class);
			}
			if (beanlist != null && beanlist.size()>0) {
				int l = beanlist.size();
				for (int i = 0; i < l; i++) {
					if (str.equals(beanlist.get(i).getTitle().toString())) {
						return;
					}
				}
			}
			db.save(recentlyWordBean);
		}
	}
	
	/**
	 * A new adapter is built on every call, so each refresh shows the table afresh rather than
	 * appending to an old list.
	 */
	private void getRecentlyWordFromDB() {
		/*************************下列代码为最近搜索*******************************/
		recentlyAdapter = new BBSSearchAdapter(mContext, null, 333333, mSearchET, db);
		if (db.findAll(CommunityBBSBean.class) != null) {
			beanlist = (ArrayList<CommunityBBSBean>) db.findAll(CommunityBBSBean.class);
		}
		
		if (beanlist != null && beanlist.size()>0) {
			// The order from findAll is reversed and a blank-titled row is appended; for stored
			// rows a, b, c the adapter gets c, b, a, "". An empty table gets no blank row.
			Collections.reverse(beanlist);
			CommunityBBSBean bean = new CommunityBBSBean();
			bean.setTitle("");
			beanlist.add(bean);
		}
		recentlyAdapter.appendData(beanlist);
		xlistView.setAdapter(recentlyAdapter);
		// The history list is local, so pull-to-load and pull-to-refresh are turned off.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		Util.setVisibility(xlistView, View.VISIBLE);
		Util.setVisibility(listViewLayout, View.GONE);
	}
	
	//切换搜索社区或帖子
	private void changeBbsPostTv(TextView one,TextView two){
		// A fresh empty adapter drops results of the old type, because getView casts items by the
		// current label and old beans would not match the new type.
		adapter = new SearchAdapter(mContext);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setPullLoadEnable(false); //暂不开放上拉加载
	    Util.setVisibility(listViewLayout, View.GONE);
		// This label text is the only record of the chosen type; onLoadMore and getView compare it
		// to "社区".
		currentSearchItemTV.setText(one.getText());
		one.setTextColor(Color.parseColor("#21b4fe"));
		two.setTextColor(Color.parseColor("#9f9f9f"));
		if (mChoosePop != null && mChoosePop.isShowing()) {
			mChoosePop.dismiss();
		}
	}
	
	//广播刷新列表
	public static final String BROADCAST_ACTION = "com.zenbefen.android.factory.CommunitySearchActivity";// 发送广播的action

	//加載數據
	@Override
	public void onLoadMore(ListViewLayout xListLayout, boolean isRefresh) {
		
		Util.hideSoftInput(mSearchET);
		
		final DataListAdapter dataAdapter = xListLayout.getAdapter();

		// With no connection nothing happens: no request is sent and showData is not called.
		if (Util.isConnected()) {

			// A refresh starts at 0. Loading more continues from the number of rows already held.
			// The keyword is appended to the URL encoded.
			int offset = 0;
			if (!isRefresh) {
				// For example, with 20 rows already shown the next request uses
				// offset=20&count=20.
				offset = dataAdapter.getCount();
			}
			// The label "社区" selects the forum endpoint; any other label selects the post
			// endpoint.
			if(TextUtils.equals(currentSearchItemTV.getText().toString(), "社区")){
				url = ConfigureUtils.getUrl("bbs_forum_index") + "&key=" + Uri.encode(mSearchET.getText().toString())
						+ "&offset=" + offset + "&count=" + DEFAULT_COUNT;
				
			}else{
				url = ConfigureUtils.getUrl("bbs_post_index") + "&key=" + Uri.encode(mSearchET.getText().toString())
						+ "&offset=" + offset + "&count=" + DEFAULT_COUNT;
			}
			// A list marked local skips the network request entirely.
			if (!xListLayout.isLocal()) {
				mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						try {
							// An empty-looking reply clears the list and still goes on to parsing;
							// a non-empty reply that fails validation returns early, though the
							// finally block still runs.
							if (TextUtils.isEmpty(response) ||response.equals("[]")||response.equals("\"\"")||response.equalsIgnoreCase("null")) {//没有数据
								dataAdapter.clearData();
							}else{
								if(!ValidateHelper.isHogeValidData(mContext, response)){
									return;
								}
							}
							if(TextUtils.equals(currentSearchItemTV.getText().toString(), "社区")){
								ArrayList<CommunityBBSBean> resultList = CommunityJsonParse.getBBSBeanList(response);
								// A full page (20 or more rows) keeps pull-to-load on and a
								// shorter page turns it off, so 7 results mark the last page.
								xListLayout.setPullLoadEnable(resultList.size() >= DEFAULT_COUNT ? true : false);
								// Loading more appends rows or shows a toast when none come back;
								// a refresh clears the list, stamps the current time in
								// milliseconds and appends the new page.
								if (!isRefresh) {
									if (resultList == null || resultList.size() == 0) {
										CustomToast.showToast(mContext, "没有更多数据", 100);
									} else {
										dataAdapter.appendData(resultList);
									}
								} else {
									dataAdapter.clearData();
									xListLayout.updateRefreshTime();
									xListLayout.setRefreshTime(System.currentTimeMillis() + "");
									dataAdapter.appendData(resultList);
								}
							}
							else{
								// Same flow as the forum branch, but parsed into post beans.
								ArrayList<CommunityDataBean> resultList = CommunityJsonParse.getModuleListData(response);
								xListLayout.setPullLoadEnable(resultList.size() >= DEFAULT_COUNT ? true : false);
								if (!isRefresh) {
									if (resultList == null || resultList.size() == 0) {
										CustomToast.showToast(mContext, "没有更多数据", 100);
									} else {
										dataAdapter.appendData(resultList);
									}
								} else {
									dataAdapter.clearData();
									xListLayout.updateRefreshTime();
									xListLayout.setRefreshTime(System.currentTimeMillis() + "");
									dataAdapter.appendData(resultList);
								}
							}						
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							xListLayout.showData(true);
						}

					}
				} ,new DataRequestUtil.ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					// The failure path only reports the error and does not call showData.
					ValidateHelper.showFailureError(mActivity,error);
				}
			});
			}
		}
	}
	//以下为基本关键词搜索
	private class SearchAdapter extends DataListAdapter {
		private Context mContext;
		private int real_title_w;

		class ViewHolder {
			ImageView topRIV;
			DDTextView resultSearchTV;
			DDTextView attentionTV; //关注量
			DDTextView commentTV;   //评论数量
			DDTextView newTipTV;
			View mDivider;

			ImageView view_item_head_img;
			DDTextView view_item_comment_tv;//评论数量
			DDTextView view_item_content;
			DDTextView view_item_status;
			DDTextView view_item_time;
			ImageView view_item_sign_img1;
			ImageView view_item_sign_img2;
			ImageView view_item_sign_img3;

		}

		public SearchAdapter(Context context) {
			this.mContext = context;
			// Avatar side length is 6.25% of Variable.WIDTH; for a width of 1080 that is 67 px.
			real_title_w = (int) (Variable.WIDTH * .0625);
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public void appendData(ArrayList data) {
			super.appendData(data);
			// Notifying after the base append makes the list redraw with the new rows; clearData
			// does the same.
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			super.clearData();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the field's current text rather than the searched keyword, so editing after a
			// search changes what is highlighted.
			String keyStr = mSearchET.getText()+"";
			if (TextUtils.equals(currentSearchItemTV.getText().toString(), "社区"))//社区
			{
				ViewHolder holder;
				CommunityBBSBean bbsBean = (CommunityBBSBean) items.get(position);
				
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.community_bbs_content_item, null);
					holder.topRIV = (ImageView) convertView.findViewById(R.id.bbs_item_top_img);
					holder.resultSearchTV = (DDTextView) convertView.findViewById(R.id.bbs_item_name);
					holder.attentionTV = (DDTextView) convertView.findViewById(R.id.bbs_item_content_attentionNum);
					holder.commentTV = (DDTextView) convertView.findViewById(R.id.bbs_item_content_comment);
					holder.newTipTV = (DDTextView) convertView.findViewById(R.id.bbs_content_item_tip);
					holder.mDivider = convertView.findViewById(R.id.bbs_divider_line);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				final String id1 = bbsBean.getId();
				holder.resultSearchTV.setText(bbsBean.getTitle());
				holder.attentionTV.setText(bbsBean.getCares_num());
				holder.commentTV.setText(bbsBean.getAll_post_num());   
				Util.setVisibility(holder.newTipTV, View.GONE);
				//关键字变色
				String lightKey = (""+bbsBean.getTitle()).replaceFirst(Pattern.quote(keyStr), Matcher.quoteReplacement("<font color='#ff0000'>"+ keyStr +"</font>"));
				holder.resultSearchTV.setText(Html.fromHtml(lightKey));
				
				RelativeLayout.LayoutParams img_params = (android.widget.RelativeLayout.LayoutParams) holder.topRIV.getLayoutParams();
				// The icon is a square 11% of the screen width; at a width of 1080 that is 118 px,
				// the same size requested from the image loader.
				img_params.width = (int)(0.11*Variable.WIDTH);
				img_params.height = (int)(0.11 * Variable.WIDTH);
				holder.topRIV.setLayoutParams(img_params);
				CommunityCommonUtil.loadImage(mContext, bbsBean.getPicUrl(), holder.topRIV, (int)(Variable.WIDTH*.11), (int)(Variable.WIDTH*.11), R.drawable.community_module_list_default);
				convertView.setBackgroundColor(Color.WHITE);
				
				// The listener is set again on every bind, so a recycled view opens the id of the
				// row it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						bundle.putString("id", id1);
						Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityForDetails"), "",
								"", bundle);

					}
				});
			} else {//帖子
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.community_view_item_1, null);
					// The background is set only when the view is inflated; recycled views keep
					// it.
					convertView.setBackgroundColor(Color.WHITE);
					
					holder.view_item_head_img = (ImageView) convertView.findViewById(R.id.view_item_head_img);//头像
					holder.view_item_comment_tv = (DDTextView) convertView.findViewById(R.id.view_item_comment_tv);//评论数
					holder.view_item_content = (DDTextView) convertView.findViewById(R.id.view_item_content); //帖子内容
					holder.view_item_status = (DDTextView) convertView.findViewById(R.id.view_item_status);
					holder.view_item_time = (DDTextView) convertView.findViewById(R.id.view_item_time);
					holder.view_item_sign_img1 = (ImageView) convertView.findViewById(R.id.view_item_sign_img1);
					holder.view_item_sign_img2 = (ImageView) convertView.findViewById(R.id.view_item_sign_img2);
	                holder.view_item_sign_img3 = (ImageView) convertView.findViewById(R.id.view_item_sign_img3);
	                holder.mDivider = convertView.findViewById(R.id.view_item_bottom_line);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				CommunityDataBean postBean = (CommunityDataBean) items.get(position);
				
				final String id1 = postBean.getId();
				ImageData imageData = postBean.getAvatar();
				CommunityCommonUtil.loadImage(mContext, imageData, holder.view_item_head_img, real_title_w, real_title_w, R.drawable.community_default_user_2x);
				
				//关键字变色
				String lightKey = (""+postBean.getTitle()).replaceFirst(Pattern.quote(keyStr), Matcher.quoteReplacement("<font color='#ff0000'>"+ keyStr +"</font>"));
				holder.view_item_content.setText(Html.fromHtml(lightKey));

				// create_time is read as seconds and "000" turns it into milliseconds, e.g.
				// "1500000000" becomes 1500000000000; a non-numeric value makes parseLong throw.
				long time = Long.parseLong(postBean.getCreate_time() + "000");
				holder.view_item_time.setText(DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd"));
				
				String commentNum = postBean.getComment_num();
				// An empty or "0" count shows 0. Counts below 1000 show the raw string, 1234 shows
				// 1.2k, 23456 shows 2.3w, and 100000 or more shows 10w+; a non-numeric value makes
				// parseDouble throw.
				if (TextUtils.isEmpty(commentNum)||TextUtils.equals("0", commentNum.trim())) {
					holder.view_item_comment_tv.setText("0");
				}
				else
				{
					Double num = Double.parseDouble(commentNum);
    				DecimalFormat  df = new DecimalFormat("######0.0");
					if (num < 1000) {
    					holder.view_item_comment_tv.setText(commentNum);
		            }
		            else if (num < 10000) {
		                holder.view_item_comment_tv.setText(df.format(num/1000.0)+"k");
		            }
		            else if (num < 100000){
		            	holder.view_item_comment_tv.setText(df.format(num/10000.0)+"w");
		            } 
		            else {
		            	holder.view_item_comment_tv.setText("10w+");
		            }
				}
				holder.view_item_status.setText(postBean.getForum_title());

				// Each badge shows only when its flag is exactly "1" and is hidden in every other
				// case, which also resets recycled views.
				if (!TextUtils.isEmpty(postBean.getIs_top())&&TextUtils.equals("1", postBean.getIs_top())) {
					Util.setVisibility(holder.view_item_sign_img1, View.VISIBLE);
				}
				else
				{
					Util.setVisibility(holder.view_item_sign_img1, View.GONE);
				}

				if (!TextUtils.isEmpty(postBean.getIs_hot())&&TextUtils.equals("1", postBean.getIs_hot())) {
					Util.setVisibility(holder.view_item_sign_img2, View.VISIBLE);
				}
				else
				{
					Util.setVisibility(holder.view_item_sign_img2, View.GONE);
				}

				if (!TextUtils.isEmpty(postBean.getIs_essence())&&TextUtils.equals("1", postBean.getIs_essence())) {
					Util.setVisibility(holder.view_item_sign_img3, View.VISIBLE);
				}
				else
				{
					Util.setVisibility(holder.view_item_sign_img3, View.GONE);
				}
				
                // The last row hides its bottom divider; all other rows show it.
                if ((getCount() - 1) == position) {
					Util.setVisibility(holder.mDivider, View.GONE);
				} else {
					Util.setVisibility(holder.mDivider, View.VISIBLE);
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Bundle bundle = new Bundle();
						bundle.putString("id", id1);
						Go2Util.goTo(mContext,CommunityCommonUtil.join("CommunityNoteDetail"), "",
								"",bundle);
					}
				});
			}
			return convertView;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);

	}
	
	/**
	 * When an intent with BROADCAST_ACTION carries name "search", switches to the result list and
	 * refreshes it using the current text and label.
	 */
	public class BBSBroadcastReceiver extends BroadcastReceiver{

		public static final String TAG = "BBSBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(TextUtils.equals(intent.getStringExtra("name"), "search"))
			{
				Util.setVisibility(listViewLayout, View.VISIBLE);
				Util.setVisibility(xlistView, View.GONE);
				onLoadMore(listViewLayout, true);
			}
		}
	}
}
