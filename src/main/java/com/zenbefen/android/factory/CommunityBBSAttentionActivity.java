/*
 * Shows one list of forum sections: the sections the user follows, then the recommended sections,
 * each group led by a header bean tagged "1". A load starts from onResume after 300 ms or from a
 * cover-layer retry after 1 s. The load goes through onLoadMore, which clears the shared bbsList,
 * requests the followed sections and then, on success, error or exception, chains into
 * loadRecommendData. Only loadRecommendData copies bbsList into the adapter and clears the loading
 * flag, so the list is rendered once per load, after both requests.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDCoverLayer;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.adapter.BBSListAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;

public class CommunityBBSAttentionActivity extends BaseActionBarActivity
		implements DataLoadListener<ListViewLayout> {
	private BBSListAdapter adapter;
	private ListViewLayout listViewLayout;
	
	/**
	 * Rows for both groups, appended in turn by the two request callbacks. onLoadMore clears it at
	 * the start of every load that gets past the loading check.
	 */
	ArrayList<CommunityBBSBean> bbsList = new ArrayList<CommunityBBSBean>();
	/** True from a load's first request until its list is shown. */
	private boolean loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the module's configured background colour when one is set, otherwise the app's
		// background colour.
		View mContentView = DDUIApplication.getView(mContext, R.layout.main_layout);
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			mContentView.setBackgroundColor(getResources().getColor(R.color.background));
		}
		setContentView(mContentView);
		initBaseViews();
		initView(mContentView);
		setListener();
	}
	
	private void setListener(){
		// Every cover-layer retry (empty, failure or reconnect) shows the loading cover, hides the
		// list and starts a new load through the list layout one second later.
		android.view.View.OnClickListener reloadListener=new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coverLayer.showLoading();
				listViewLayout.setVisibility(View.GONE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listViewLayout.onLoadMore();;
					}
				},1000);
			}
		};
		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		coverLayer.setEmptyClickListener(reloadListener);
		coverLayer.setFailureClickLisntener(reloadListener);
		coverLayer.setReConnectClickListener(reloadListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts a reload after 300 ms. If a load is still running, the
		// loading flag makes onLoadMore drop the new request.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listViewLayout.onLoadMore();
			}
		}, 300);
	}
	
	@SuppressLint("NewApi")
	private void initView(View mContentView) {
		// The list is built in code and inserted at child index 0, so the views from main_layout,
		// including the cover layer, are drawn above it.
		listViewLayout = new ListViewLayout(mContext, Util.toDip(0),Util.toDip(0));
		listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		listViewLayout.setDividerPadding(Util.toDip(1));
		if(moduleConfig!=null&&moduleConfig.uiBg!=null){
			listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
		}else{
			listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));
		}
		listViewLayout.setListLoadCall(this);
		adapter = new BBSListAdapter(mContext,false);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("无相关数据");
		// Paging is off, because each request returns a whole group of sections rather than a
		// page.
		listViewLayout.setPullLoadEnable(false);
		((ViewGroup)mContentView).addView(listViewLayout,0);
		coverLayer=(DDCoverLayer)findViewById(R.id.coverlayer_layout);
		
	}
	
protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("关注版块");
	}

	@Override
	public void onLoadMore(final ListViewLayout xListLayout,final boolean isRefresh) {
		// A load still in flight fills the shared list; a second one would add its sections again.
		if (loading) {
			return;
		}
		// The list is cleared before the connectivity check. An offline attempt therefore empties
		// bbsList while the adapter keeps the rows it already shows.
		bbsList.clear();
		// Offline: the code shows a toast, removes the cover and reveals the list, but sends no
		// request and leaves loading false.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection, 100);
			coverLayer.hideAll();
			xListLayout.setVisibility(View.VISIBLE);
			return;
		}
		// Without an adapter no request is sent and loading stays false.
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter != null) {
			loading = true;
			String url = ConfigureUtils.getUrl("bbs_care_careForum");
			mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String response) {
					try {
						if(ValidateHelper.isValidData(mActivity, response)){
							ArrayList<CommunityBBSBean> dataList = CommunityJsonParse
									.getBBSBeanList(response);
							// The group header is added only when the followed list has at least
							// one forum, so an empty group shows no heading.
							CommunityBBSBean attentionBean = new CommunityBBSBean();
							attentionBean.setTag("1");//唯一标识
							attentionBean.setTitle("关注版块");
							if(dataList!=null&&dataList.size()>0){
								bbsList.add(attentionBean);
								for(CommunityBBSBean bean:dataList){
									bbsList.add(bean);
								}
							}
						}else{
							// On invalid data a refresh empties the adapter at once. It is filled
							// again once the recommended request finishes.
							if (isRefresh) {
								adapter.clearData();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block makes the recommended request run even if parsing the
						// followed list throws.
						loadRecommendData(xListLayout, adapter);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					// A failed followed request still loads the recommended group, so the screen
					// shows at least that group.
					loadRecommendData(xListLayout, adapter);
				}
			});
		}
	}
	
	/**
	 * Second half of a load. It appends the recommended group after any followed rows, then in
	 * every outcome replaces the adapter's contents with bbsList and ends the load. For example, 2
	 * followed and 3 recommended forums give 7 rows: header, 2 forums, header, 3 forums.
	 */
	private void loadRecommendData(final ListViewLayout xListLayout,final DataListAdapter adapter){
		String url = ConfigureUtils.getUrl("bbs_index_forum");
		mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					// The cover is hidden as soon as any response arrives, before the data is
					// checked.
					coverLayer.hideAll();
					if(ValidateHelper.isValidData(mActivity, response)){
						ArrayList<CommunityBBSBean> dataList = CommunityJsonParse
								.getBBSBeanList(response);
						CommunityBBSBean attentionBean = new CommunityBBSBean();
						attentionBean.setTag("1");//唯一标识
						attentionBean.setTitle("推荐版块");
						if(dataList!=null&&dataList.size()>0){
							bbsList.add(attentionBean);
							for(CommunityBBSBean bean:dataList){
								bbsList.add(bean);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block clears the flag and renders, so a parse error still shows
					// the rows collected so far.
					loading = false;
					adapter.clearData();
					adapter.appendData(bbsList);
					xListLayout.updateRefreshTime();
					xListLayout.showData(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// On error, bbsList holds only the followed group, if any, and that is what gets
				// shown.
				loading = false;
				adapter.clearData();
				adapter.appendData(bbsList);
				xListLayout.updateRefreshTime();
				xListLayout.showData(true);
			}
		});
		
	}

}
