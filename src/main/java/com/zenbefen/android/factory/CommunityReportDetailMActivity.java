/*
 * Shows the list of users who reported one post, one row each with avatar, name and report text
 * that can be expanded. onCreate inflates the main layout once, then initView builds a
 * ListViewLayout, makes this activity its load listener and puts it first in the content view.
 * onStart asks for a refresh 200 ms later. onLoadMore builds the request URL from post_id, offset
 * and page size. When an empty list is refreshed it first shows the page saved in fdb, then
 * fetches fresh data and either replaces or appends rows. Tapping a row opens the reporter's home
 * page.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityReportDetailMActivity extends BaseActionBarActivity implements
        DataLoadListener<ListViewLayout> {
    /**
     * Read from the "id" extra in onCreate and sent as post_id in every list request.
     */
    private String post_id;
    private DataAdapter dataAdapter;
    private ListViewLayout listViewLayout;
    /**
     * Page size sent as count. A page that returns fewer rows than this turns off loading more.
     */
    private int DEFAULT_COUNT = 20;
    /**
     * Kept so onCreate inflates the layout only once per instance. initView adds the list to it as
     * child 0, so the root of main_layout must be a ViewGroup.
     */
    private View mContentView;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContentView == null) {
            mContentView = DDUIApplication.getView(mContext, R.layout.main_layout);
        }
        setContentView(mContentView);
        post_id = bundle.getString("id");
        initBaseViews();
        initView();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("更多举报人");
    }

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
        dataAdapter = new DataAdapter(mContext);
        listViewLayout.setAdapter(dataAdapter);
        listViewLayout.setEmptyText("无相关数据");
        // Loading more starts off. Each successful response switches it on or off again by page
        // size.
        listViewLayout.getListView().setPullLoadEnable(false);
        ((ViewGroup) mContentView).addView(listViewLayout, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so each return triggers a fresh refresh from
        // offset 0. The Handler is created on the main thread, so the load also starts there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadMore(listViewLayout, true);
            }
        }, 200);
    }

    @Override
    public void onLoadMore(final ListViewLayout xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        // On refresh the offset is 0. On load more it is the number of rows already shown, e.g. 20
        // rows loaded gives offset=20&count=20 for the next page.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        final String url = ConfigureUtils.getUrl("bbs_manager_complain_user")
                + "&post_id=" + post_id + "&offset=" + offset + "&count=" + DEFAULT_COUNT;
        // The cache is read only for the first refresh of an empty list. Its key is the full URL,
        // which here always has offset 0. The saved page shows while the network request runs, and
        // a valid response then replaces it.
        if (isRefresh && adapter.getCount() == 0) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<CommunityDataBean> dataList = CommunityJsonParse.getReportUserData(bean
                        .getData());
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
                    try {
                        // For an invalid response a refresh empties the list, while a load more
                        // keeps the rows it has. The finally block still ends the loading state.
                        if (!ValidateHelper.isValidData(mActivity, response)) {
                            if (isRefresh) {
                                adapter.clearData();
                            }
                            return;
                        }
                        if (isRefresh) {
                            // Only refresh responses are saved, under the same URL key that the
                            // cache lookup above reads.
                            Util.save(fdb, DBListBean.class, response, url);
                        }
                        ArrayList<CommunityDataBean> dataList = CommunityJsonParse
                                .getReportUserData(response);
                        // An empty page gives a toast on load more and clears the list on refresh.
                        if (dataList != null && dataList.size() == 0) {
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
                            adapter.appendData(dataList);
                            // Refresh time is stored as the current epoch milliseconds in string
                            // form.
                            xListLayout.setRefreshTime("" + System.currentTimeMillis());
                        }
                        // More loading stays on only after a full page, e.g. 20 rows with
                        // DEFAULT_COUNT 20 turns it on, 7 rows turns it off.
                        xListLayout.setPullLoadEnable(dataList.size() >= DEFAULT_COUNT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Runs after the early return and after any caught parse exception, so the
                    // list never stays in its loading state after a response.
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A failed request shows the list's failure view and the error message together.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    /**
     * Holds CommunityDataBean rows in the inherited items list. appendData and clearData notify
     * the list after each change so it redraws.
     */
    class DataAdapter extends DataListAdapter {
        private Context mContext;
        private int wid = (int) (Variable.WIDTH * 0.15);

        public DataAdapter(Context mContext) {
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

        @SuppressWarnings("unchecked")
        @Override
        public void appendData(ArrayList data) {
            this.items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            this.items.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Captured as final so the row and button listeners below act on this position's bean.
            final CommunityDataBean communityDataBean = (CommunityDataBean) items.get(position);
            // Inflates a row only when there is no recycled view, and caches the child views in
            // the row's tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = DDUIApplication.getView(mContext,
                        R.layout.community_report_detail_item_layout);
                holder.report_detail_informants_name = (DDTextView) convertView
                        .findViewById(R.id.report_detail_informants_name);
                holder.report_detail_informants_content = (DDTextView) convertView
                        .findViewById(R.id.report_detail_informants_content);
                holder.mOpenCloseDetail = (DDTextView) convertView
                        .findViewById(R.id.report_detail_informants_open_close_detail);
                holder.report_detail_informants_img = (ImageView) convertView
                        .findViewById(R.id.report_detail_informants_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar is a square of 11% of Variable.WIDTH, e.g. a width of 1080 gives (int)
            // 118.8 = 118 px per side.
            RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) holder.report_detail_informants_img
                    .getLayoutParams();
            img_params.width = (int) (Variable.WIDTH * 0.11);
            img_params.height = (int) (Variable.WIDTH * 0.11);
            holder.report_detail_informants_img.setLayoutParams(img_params);
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The image URL and original size are added only when the bean has an avatar URL.
            // Without one the loader gets just the target size and the placeholder drawable.
            if (communityDataBean.getAvatar() != null
                    && communityDataBean.getAvatar().getUrl() != null) {
                map.put(ImageLoaderUtil.IMAGE_URL, communityDataBean.getAvatar().getUrl());
                map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, communityDataBean.getAvatar().width
                        + "," + communityDataBean.getAvatar().height);
            }
            map.put(ImageLoaderUtil.WIDTH_HEIGHT, (int) (Variable.WIDTH * 0.11) + ","
                    + (int) (Variable.WIDTH * 0.11));
            map.put(ImageLoaderUtil.PLEASE_HOLDER, R.drawable.community_default_user_2x);
            ImageLoaderUtil.loadingImg(mContext, holder.report_detail_informants_img, map, null);
            holder.report_detail_informants_name.setText(communityDataBean.getUsername());
            holder.report_detail_informants_content.setText(communityDataBean.getContent());
            convertView.setBackgroundColor(Color.WHITE);
            // The listener is set again on every bind, so a recycled row acts on its current
            // holder; the expanded state lives only in the button text and starts collapsed.
            holder.report_detail_informants_content.setMaxLines(1);
            holder.mOpenCloseDetail.setText("详情");
            holder.mOpenCloseDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's state is read from the button text: the expand label shows every
                    // line, and the collapse label goes back to one line.
                    if (holder.mOpenCloseDetail.getText().toString().equals("详情")) {
                        holder.report_detail_informants_content.setMaxLines(Integer.MAX_VALUE);
                        holder.mOpenCloseDetail.setText("收回");
                    } else {
                        holder.report_detail_informants_content.setMaxLines(1);
                        holder.mOpenCloseDetail.setText("详情");
                    }
                }
            });

            // Opens the home page of the reporter named by getUser_info_user_id, passed in the
            // bundle as "user_id".
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", communityDataBean.getUser_info_user_id());
                    CommunityCommonUtil.goToHomePage(mContext, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            DDTextView report_detail_informants_name;
            DDTextView report_detail_informants_content;
            DDTextView mOpenCloseDetail;
            ImageView report_detail_informants_img;
        }
    }
}
