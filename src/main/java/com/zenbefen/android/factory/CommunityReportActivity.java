/*
 * Shows a paged list of community reports, filtered from a popup in the title bar, for either a
 * manager or a regular user depending on the "isManager" bundle value. onCreate builds the content
 * view, the list layout and the popup, and onStart schedules the first refresh. The popup callback
 * and a returning detail screen also refresh through onLoadMore. onLoadMore picks the offset and
 * whether the filter changed, then reportrequest builds the URL, fetches it and feeds parsed beans
 * to ReportAdapter, which draws each row and sends clicks to a detail or report screen. The fields
 * position and tempPosition carry the selected and last-requested filter index between these
 * steps.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.ThemeUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.ui.views.CommunityPopWindow;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CommunityReportActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    private LayoutInflater inflater;
    private View mContentView;
    private ListViewLayout listViewLayout;
    private ReportAdapter recordAdapter;
    /**
     * Request code passed when a manager opens a report detail; onActivityResult compares the
     * returned result code against this same value.
     */
    public static final int GOTODETAIL = 111;

    /**
     * Index of the filter chosen in the popup: 0, 1 or 2, in the order of the labels added in
     * initMyActionBar.
     */
    private int position = 0;
    /**
     * Set once a request succeeds (in its finally block), so onStart does not schedule another
     * initial load when the screen comes back to the foreground.
     */
    private boolean dataIsInView = false;
    /**
     * Chooses the manager endpoint and the manager detail screen; it is read from the inherited
     * bundle in onCreate.
     */
    private boolean isManager = false;
    private CommunityPopWindow pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.main_layout, null);

        // The list layout repeats this same background choice in initViews, so both views show one
        // color.
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            mContentView.setBackgroundColor(getResources().getColor(R.color.background));
        }

        setContentView(mContentView);
        // isManager must be set before any request or click, because reportrequest and the row
        // click listener read it; both happen after onCreate.
        if (bundle != null) {
            isManager = bundle.getBoolean("isManager");
        }
        initBaseViews();
        initViews();
        initMyActionBar();
    }


    private void initMyActionBar() {
        // Choosing a filter stores its index and forces a refresh. onLoadMore then sees that
        // position differs from tempPosition and passes isClearData as true.
        pop = new CommunityPopWindow(mContext, new CommunityPopWindow.CallBackInterface() {
            @Override
            public void callBack(int position) {
                CommunityReportActivity.this.position = position;
                onLoadMore(listViewLayout, true);
            }
        });

        // The popup supplies its own title view, so the action bar title is the filter selector
        // itself.
        actionBar.setTitleContent(pop.initTitleView(), Gravity.CENTER);

        // List order sets the indices passed to the callback: the first label is 0, which adds no
        // status parameter in reportrequest.
        ArrayList<String> list = new ArrayList<>();
        list.add("全部举报");
        list.add("已处理");
        list.add("未处理");
        pop.setList(list);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The first load is posted 100 ms later, not run at once, and only while no response has
        // filled the list yet.
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 100);
        }

    }

    private void initViews() {
        // The list gets no extra padding. Paging by pull starts disabled and is turned on only
        // after a response returns at least 10 items.
        listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(0));
        listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
        listViewLayout.setDividerPadding(Util.toDip(1));
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));
        }

        listViewLayout.setListLoadCall(this);
        recordAdapter = new ReportAdapter();
        listViewLayout.setAdapter(recordAdapter);
        listViewLayout.setEmptyText("无相关数据");
        listViewLayout.getListView().setPullLoadEnable(false);
        // 添加listviewLayout
        ((ViewGroup) mContentView).addView(listViewLayout, 0);
    }


    /**
     * Holds the rows currently on screen. appendData and clearData are the paths reportrequest
     * uses; refreshData instead replaces the list reference outright.
     */
    private class ReportAdapter extends DataListAdapter {
        private List<CommunityDataBean> list = new ArrayList<CommunityDataBean>();
        private LinearLayout.LayoutParams params_linear;
        private int horizontal_space = 10;
        private int vertical_space = 10;

        public ReportAdapter() {
        }

        @Override
        public int getCount() {
            // The null check only matters after refreshData has been handed a null list.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void appendData(ArrayList data) {
            // The raw ArrayList is assumed to hold CommunityDataBean items, which is what
            // reportrequest passes from CommunityJsonParse.
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }


        public void refreshData(List<CommunityDataBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReportViewHolder holder = null;
            // Margins, background and the hidden comment icon are set only when a row is inflated.
            // Recycled rows keep them and only refresh their data below.
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = inflater.inflate(R.layout.community_post_record_item, null);
                holder.mRecordItemMainLayout = (LinearLayout) convertView.findViewById(R.id.record_item_main_layout);
                // With both spaces at 10, each row gets 10 dp left, right and top margins, leaving
                // a gap above every card.
                if (horizontal_space > 0 || vertical_space > 0) {
                    params_linear = (LinearLayout.LayoutParams) holder.mRecordItemMainLayout.getLayoutParams();
                    params_linear.leftMargin = Util.toDip(horizontal_space);
                    params_linear.rightMargin = Util.toDip(horizontal_space);
                    params_linear.topMargin = Util.toDip(vertical_space);
                    holder.mRecordItemMainLayout.setLayoutParams(params_linear);
                }
                holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);
                holder.mRecordCommentIcon = (ImageView) convertView.findViewById(R.id.record_item_record_comment_icon);
                Util.setVisibility(holder.mRecordCommentIcon, View.GONE);

                holder.mRecordItemTitle = (DDTextView) convertView.findViewById(R.id.record_item_title);
                holder.mRecordItemRl = (RelativeLayout) convertView.findViewById(R.id.record_item_rl);
                holder.mRecordItemRightLl = (LinearLayout) convertView.findViewById(R.id.record_item_right_ll);
                holder.mRecordItemRecordModuleName = (DDTextView) convertView.findViewById(R.id.record_item_record_module_name);
                holder.mRecordItemRecordTime = (DDTextView) convertView.findViewById(R.id.record_item_record_time);
                holder.mDivider = convertView.findViewById(R.id.divider);
                holder.mReportStatus = (DDTextView) convertView.findViewById(R.id.for_report_status);
                Util.setVisibility(holder.mReportStatus, View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }

            final CommunityDataBean bean = list.get(position);
            // An empty title falls back to a placeholder from SpannableStringUtil, so a row never
            // shows a blank title.
            if (!TextUtils.isEmpty(bean.getTitle())) {
                holder.mRecordItemTitle.setText(bean
                        .getTitle());
            } else {
                holder.mRecordItemTitle.setText(SpannableStringUtil.showNoTheme(mContext));
            }
            // create_time is in seconds
            long time = Long.parseLong(bean.getCreate_time() + "000");
            // The formatted date goes into the view called module name; the time view is looked up
            // but never given text here.
            holder.mRecordItemRecordModuleName.setText(DataConvertUtil.getRefrshTime(time,
                    "yyyy-MM-dd"));

            String status = bean.getReport_status();
            String status_show = bean.getReport_status_show();
            holder.mReportStatus.setText(status_show);
            // Only status "1" gets the gray style; any other value, including null, gets the red
            // style.
            if (!TextUtils.equals(status, "1")) {
                ThemeUtil.setBackground(mContext, holder.mReportStatus, R.drawable.report_item_red_shape);
                holder.mReportStatus.setTextColor(Color.parseColor("#ff3b30"));
            } else {
                ThemeUtil.setBackground(mContext, holder.mReportStatus, R.drawable.report_item_gray_shape);
                holder.mReportStatus.setTextColor(Color.parseColor("#afafaf"));
            }
            // The divider is hidden only under the last row, e.g. with 5 rows only position 4
            // loses it. Recycled views need both branches to reset it.
            if (getCount() - 1 == position) {
                Util.setVisibility(holder.mDivider, View.GONE);
            } else {
                Util.setVisibility(holder.mDivider, View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getPost_id());
                    // Managers open the detail screen for a result with GOTODETAIL as request
                    // code, so its return can refresh this list. Other users go to a screen
                    // without a result.
                    if (isManager) {
                        Go2Util.startDetailActivityForResult(mContext, null, "CommunityReportDetailM", null, bundle, GOTODETAIL);
                    } else {
                        Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunitySubmitReport"), "", "", bundle);
                    }
                }
            });

            return convertView;
        }

    }

    private class ReportViewHolder {
        LinearLayout mRecordItemMainLayout;
        ImageView mRecordCommentIcon;
        DDTextView mRecordItemTitle;
        RelativeLayout mRecordItemRl;
        LinearLayout mRecordItemRightLl;
        DDTextView mRecordItemRecordModuleName;
        DDTextView mRecordItemRecordTime;
        View mDivider;
        DDTextView mReportStatus;


    }

    /**
     * Decides paging and clearing before delegating to reportrequest. A refresh always requests
     * from offset 0; loading more uses the current row count, e.g. 20 rows shown gives offset 20.
     */
    @Override
    public void onLoadMore(ListViewLayout xListLayout, boolean isRefresh) {
        boolean isClearData = false;
        // tempPosition starts at -1, so the first call always counts as a filter change. After
        // that it is true only when the popup picked a new index.
        if (tempPosition != position) {
            isClearData = true;
        }
        final DataListAdapter adapter = xListLayout.getAdapter();
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }

        reportrequest(xListLayout, offset, isRefresh, isClearData);
    }

    /**
     * 举报
     */
    private String url = "";
    /**
     * Filter index of the most recent request, written in reportrequest before the call goes out,
     * so onLoadMore can tell whether the filter has changed since then.
     */
    int tempPosition = -1;

    /**
     * Builds the page URL with count=20 and the given offset, then appends a status filter: index
     * 1 adds status value 2 and index 2 adds status value 1. The manager and user endpoints use
     * different parameter names for this filter.
     */
    private void reportrequest(final ListViewLayout xListLayout, final int offset, final boolean isRefresh, final boolean isClearData) {
        if (isManager) {
            url = ConfigureUtils.getUrl("bbs_complain_manager") + "&offset=" + offset + "&count=20";
            switch (position) {
                case 1:
                    url += "&status=2";
                    break;
                case 2:
                    url += "&status=1";
                    break;
                case 0:
                    break;
            }
        } else {
            url = ConfigureUtils.getUrl("bbs_complain_getComplain") + "&offset=" + offset + "&count=20";
            switch (position) {
                case 1:
                    url += "&complain_status=2";
                    break;
                case 2:
                    url += "&complain_status=1";
                    break;
                case 0:
                    break;
            }
        }
        // Recorded before the response arrives, so a quick second call compares against this
        // request even if it has not finished.
        tempPosition = position;
        final DataListAdapter adapter = xListLayout.getAdapter();

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // An invalid response empties the list on refresh and returns early; the
                    // finally block still runs and marks the data as shown.
                    if (!ValidateHelper.isValidData(mActivity, response)) {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        return;
                    }

                    ArrayList<CommunityDataBean> dataList = CommunityJsonParse.getRecordListData(response);
                    if (dataList != null && dataList.size() > 0) {
                        // Old rows are cleared only once new rows have arrived, so a refresh with
                        // results never flashes an empty list.
                        if (isRefresh) {
                            adapter.clearData();
                            xListLayout.updateRefreshTime();
                        }
                        adapter.appendData(dataList);
                        xListLayout.setRefreshTime(System.currentTimeMillis() + "");
                    } else {
                        // An empty page while loading more only shows a toast. An empty refresh
                        // clears old rows only when the filter changed, so refreshing the same
                        // filter keeps its previous rows.
                        if (!isRefresh) {
                            showToast("没有更多数据", Toast.LENGTH_SHORT);
                        } else {
                            //如果刷新到的数据为空，则清空原有数据
                            if (isClearData) {
                                if (recordAdapter != null) {
                                    adapter.clearData();
                                }
                            }
                        }
                    }

                    // Pull-to-load stays on only when this page held at least 10 items; fewer, or
                    // a failed parse, is taken as the end of the data.
                    xListLayout.setPullLoadEnable(dataList != null && dataList.size() >= 10);
                } catch (Exception e) {

                } finally {
                    // Runs after success, early return or a swallowed exception alike, so the
                    // loading state always ends once a response arrives.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errorMsg) {
                // Network errors leave dataIsInView unchanged, so the next onStart schedules the
                // initial load again.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, errorMsg);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes only when the returned result code equals GOTODETAIL (111); the request code
        // is not checked.
        if (resultCode == GOTODETAIL) {
            onLoadMore(listViewLayout, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
