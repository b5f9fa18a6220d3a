/*
 * Shows a paged list of community posts, either the good-post list or the hot-post list, chosen by
 * a boolean in the launching bundle. onCreate inflates the root view, builds a ListViewLayout
 * backed by a CommunityItemViewAdapter, and registers with MyLoginUtils. onStart schedules the
 * first refresh until a response has been shown. onLoadMore builds the request URL from the list
 * type and the adapter's item count, may show cached data first, and then fills or clears the
 * adapter from the network reply. The compose button goes through the login helper to the post
 * editor, and onDestroy unregisters from that helper.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CommunityItemViewAdapter;
import com.zenbefen.android.factory.views.CustomToast;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;

public class CommunityPostListActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    private View mContentView;
    private LayoutInflater inflater;
    private ListViewLayout listViewLayout;
    private DataListAdapter dataListAdapter;
    private ArrayList<CommunityDataBean> postList;
    private ImageView post_iv;
    /**
     * Set in the finally block of every network success callback, even for invalid or empty
     * replies, so onStart stops scheduling reloads from then on.
     */
    private boolean dataIsInView = false;
    /**
     * Selects both the endpoint and the title, and is read again in onNewIntent.
     */
    private boolean isGoodPost;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(mContext);
        // With a null parent the root's XML layout params are not applied; getViews later inserts
        // the list at index 0 of this root.
        mContentView = inflater.inflate(R.layout.community_main_layout, null);
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            mContentView.setBackgroundColor(getResources().getColor(R.color.background));
        }
        setContentView(mContentView);
        // bundle is inherited from the base activity; a missing key reads as false and selects the
        // hot list.
        isGoodPost = bundle.getBoolean("isGoodPost");
        initBaseViews();
        // Must run after setContentView, because it looks up post_send_iv with findViewById.
        getViews();
        setListener();
        if (isGoodPost) {
            actionBar.setTitle("精华帖");
        } else {
            actionBar.setTitle("热帖");
        }
        // Paired with the unregister call in onDestroy.
        MyLoginUtils.getInstance(mContext).register(this);
    }

    private void setListener() {
        post_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a page has been parsed or a response has been handled.
                if (postList != null || dataIsInView) {
                    MyLoginUtils.goLoginGo2(mContext, "CommunityPostEdit", null);
                }
            }
        });
    }

    private void getViews() {
        listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(0));
        listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
        listViewLayout.setDividerPadding(Util.toDip(1));
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));
        }
        // Load and refresh callbacks from the list arrive in onLoadMore below.
        listViewLayout.setListLoadCall(this);
        dataListAdapter = new CommunityItemViewAdapter(mContext);
        listViewLayout.setAdapter(dataListAdapter);
        listViewLayout.setEmptyText("无相关数据");
        // Paging starts off and is turned on only after a full page arrives.
        listViewLayout.getListView().setPullLoadEnable(false);
        post_iv = (ImageView) findViewById(R.id.post_send_iv);
        ((ViewGroup) mContentView).addView(listViewLayout, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rereads the inherited bundle but does not reload the list, so the current rows stay
        // until the next refresh.
        isGoodPost = bundle.getBoolean("isGoodPost");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            // The 200 ms delay runs the first load after layout, and it repeats on each start
            // until dataIsInView is true.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 200);
        }
    }

    @Override
    public void onLoadMore(final ListViewLayout xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        int offset = 0;
        // A refresh always asks from 0, while load-more asks from the current count: with 15 rows
        // shown, offset=15&count=15 requests the next 15.
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        String url;
        if (isGoodPost) {
            url = ConfigureUtils.getUrl("bbs_index_good_post") + "&offset=" + offset + "&count=" + 15;
        } else {
            url = ConfigureUtils.getUrl("bbs_index_hot_post") + "&offset=" + offset + "&count=" + 15;
        }
        // The final URL doubles as the cache key, so a cached entry matches only the same list
        // type and offset.
        // The cache is shown only on a refresh of an empty list, giving instant content while the
        // network request still runs.
        if (isRefresh && adapter.getCount() == 0) {
            DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (dbBean != null) {
                // Reset first so a parse failure leaves null rather than the previous page.
                postList = null;
                try {
                    postList = CommunityJsonParse.getModuleListData(dbBean.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.clearData();
                adapter.appendData(postList);
                // Shows when the cached reply was saved, not the current time.
                xListLayout.setRefreshTime(dbBean.getSave_time());
                xListLayout.showData(false);
            }
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // An invalid reply empties the list only on refresh, and load-more keeps its
                    // rows; the finally block still runs.
                    if (!ValidateHelper.isValidData(mActivity, response)) {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        return;
                    }
                    if (isRefresh) {
                        // Only refresh replies are saved, under the offset-0 URL that the cache
                        // lookup above uses.
                        Util.save(fdb, DBListBean.class, response, url);
                    }
                    postList = CommunityJsonParse.getModuleListData(response);
                    if (postList == null || postList.size() == 0) {
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, "没有更多数据", 0);
                        } else {
                            adapter.clearData();
                        }
                        // An empty or unparsable page turns paging off; a toast appears only when
                        // loading more, and a refresh empties the list.
                        listViewLayout.getListView().setPullLoadEnable(false);
                    } else {
                        if (isRefresh) {
                            adapter.clearData();
                            listViewLayout.updateRefreshTime();
                        }
                        adapter.appendData(postList);
                        listViewLayout.setRefreshTime(System.currentTimeMillis() + "");
                        // A page with fewer than 15 items counts as the last: 15 items leave
                        // paging on, and 9 turn it off.
                        listViewLayout.getListView().setPullLoadEnable(postList.size() >= 15);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the finally block still marks data as
                    // shown.
                    e.printStackTrace();
                } finally {
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // dataIsInView is not set here, so the next onStart retries the load.
                listViewLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLoginUtils.getInstance(mContext).unregister(this);
    }

}
