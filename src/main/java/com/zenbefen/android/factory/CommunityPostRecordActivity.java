/*
 * Lists one user's posts or replies, choosing between them through a two-entry pop-up in the
 * action-bar title. The launching bundle supplies the user id and an initial type; comparing that
 * id with Variable.SETTING_USER_ID picks the first-person or third-person labels. Picking an entry
 * stores its index in currentPosition and forces a refresh. onLoadMore builds a bbs_post_index URL
 * with the user id, an offset and a count of 20, and adds a reply flag for index 1. The inner
 * RecordAdapter renders each record and routes taps by review status, and onStart defers the first
 * load by 100 ms until a response has been handled.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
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

import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.ui.views.CommunityPopWindow;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.CustomToast;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CommunityPostRecordActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    private View mContentView;
    private LayoutInflater inflater;
    /**
     * Sent as the user_id query parameter in every request.
     */
    private String get_user_id;
    private ListViewLayout listViewLayout;
    private RecordAdapter recordAdapter;
    private CommunityPopWindow pop;
    private boolean self;
    private String get_post_type;
    @SuppressLint("UseSparseArrays")
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Holds 0 for posts and 1 for replies, and keeps its default of 0 unless get_post_type is "1".
     */
    private int currentPosition;
    private boolean dataIsInView = false;
    /**
     * Starts at -1, so the very first load always counts as a switch.
     */
    int tempPosition = -1;// 比较前后 点击判断是不是同一个
    /**
     * Holds the URL of the most recent request.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.main_layout, null);
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            mContentView.setBackgroundColor(getResources().getColor(R.color.background));
        }
        // The order matters: setTitle derives currentPosition from the bundle value, and
        // initMyActionBar passes both currentPosition and the labels to the pop-up.
        getBundles();
        setTitle();
        initMyActionBar();
        setContentView(mContentView);
        initBaseViews();
        initViews();

    }

    private void getBundles() {
        get_post_type = bundle.getString("get_post_type");
        get_user_id = bundle.getString("user_id");
        // TextUtils.equals treats two nulls as equal, so a missing id matches a null setting id
        // and counts as self.
        self = TextUtils.equals(get_user_id, Variable.SETTING_USER_ID);
        if (self) {
            list.add("我的发帖");
            list.add("我的回帖");
        } else {
            list.add("他的发帖");
            list.add("他的回帖");
        }
    }

    private void initMyActionBar() {
        pop = new CommunityPopWindow(mContext, currentPosition, new CommunityPopWindow.CallBackInterface() {
            @Override
            public void callBack(int which) {
                // The index is stored before the reload, because onLoadMore reads currentPosition
                // to build the URL.
                currentPosition = which;
                onLoadMore(listViewLayout, true);
            }
        });
        actionBar.setTitleContent(pop.initTitleView(), Gravity.CENTER);
        pop.setList(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 100);
        }
    }

    private void setTitle() {
        // Any value other than "0" or "1", including null, leaves currentPosition at 0.
        if (TextUtils.equals("0", get_post_type)) {
            currentPosition = 0;
        } else if (TextUtils.equals("1", get_post_type)) {
            currentPosition = 1;
        }
    }

    private void initViews() {
        listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(0));
        listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
        listViewLayout.setDividerPadding(Util.toDip(1));
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));
        }
        listViewLayout.setListLoadCall(this);
        recordAdapter = new RecordAdapter();
        listViewLayout.setAdapter(recordAdapter);
        listViewLayout.setEmptyText("无相关数据");
        listViewLayout.getListView().setPullLoadEnable(false);
        ((ViewGroup) mContentView).addView(listViewLayout, 0);

    }

    @Override
    public void onLoadMore(final ListViewLayout xListLayout, final boolean isRefresh) {

        int offset = 0;
        boolean isClear = false;
        // isClear is true when the selected tab differs from the last request's tab; it later
        // decides whether an empty refresh wipes the list.
        if (tempPosition != currentPosition) {
            isClear = true;
        }
        final DataListAdapter adapter = xListLayout.getAdapter();
        if (!isRefresh) {
            // Load-more continues from the rows already shown: with 20 rows, the request carries
            // offset=20&count=20.
            offset = adapter.getCount();
        }
        if (currentPosition == 0) {
            url = ConfigureUtils.getUrl("bbs_post_index") + "&user_id=" + get_user_id + "&offset=" + offset + "&count="
                    + 20;
        } else {
            // The replies tab differs only by show_my_reply=1 before the offset.
            url = ConfigureUtils.getUrl("bbs_post_index") + "&user_id=" + get_user_id + "&show_my_reply=1&offset="
                    + offset + "&count=" + 20;
        }

        // Updated when the request is sent, not when it answers, so a second refresh of the same
        // tab sees isClear false.
        tempPosition = currentPosition;

        // Copied into a final local so the anonymous callback can read it.
        final boolean autoRefresh = isClear;

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // An invalid reply empties the list only on refresh; the finally block still
                    // runs.
                    if (!ValidateHelper.isValidData(mActivity, response)) {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        return;
                    }
                    ArrayList<CommunityDataBean> listData = CommunityJsonParse.getRecordListData(response);
                    if (listData != null && listData.size() > 0) {
                        if (isRefresh) {
                            adapter.clearData();
                            xListLayout.updateRefreshTime();
                        }
                        adapter.appendData(listData);
                        xListLayout.setRefreshTime(System.currentTimeMillis() + "");
                    } else {
                        if (!isRefresh) {
                            showToast("没有更多数据", 0);
                        } else {
                            // An empty refresh clears the rows only after a tab switch, so
                            // refreshing the same tab with no results keeps the old rows.
                            if (autoRefresh && recordAdapter != null) {
                                adapter.clearData();
                            }
                        }

                    }
                    // Paging stays on when the page held at least 10 items: 12 items leave it on,
                    // and 7 or null turn it off.
                    xListLayout.setPullLoadEnable(listData != null && listData.size() >= 10);
                } catch (Exception e) {

                } finally {
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // dataIsInView stays false here, so the next onStart retries.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);

            }
        });
    }


    /**
     * An inner class that uses the activity's inflater, mContext and currentPosition, and renders
     * one record per row.
     */
    class RecordAdapter extends DataListAdapter {
        private List<CommunityDataBean> list = new ArrayList<>();
        /**
         * Spacing in dip, converted through Util.toDip and applied as left, right and top margins.
         */
        private int horizontal_space = 10;
        private int vertical_space = 10;
        /**
         * A shared field, reassigned from each newly inflated row.
         */
        private LinearLayout.LayoutParams params_linear;

        public RecordAdapter() {
        }

        @Override
        public int getCount() {
            // The null check covers a list that was replaced through refreshData.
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
            // ArrayList.addAll throws NullPointerException for a null argument, and onLoadMore's
            // catch absorbs it.
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        public void refreshData(List<CommunityDataBean> list) {
            // Keeps the caller's list itself, so later appendData and clearData calls change that
            // list too.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder = null;
            // New rows inflate the layout and store their holder in the tag, and recycled rows
            // read the holder back.
            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = inflater.inflate(R.layout.community_post_record_item, null);
                holder.mRecordItemMainLayout = (LinearLayout) convertView
                        .findViewById(R.id.record_item_main_layout);
                params_linear = (LinearLayout.LayoutParams) holder.mRecordItemMainLayout.getLayoutParams();
                // With both spaces at 10 this branch runs, and the bottom margin keeps its XML
                // value.
                if (horizontal_space > 0 || vertical_space > 0) {
                    params_linear.leftMargin = Util.toDip(horizontal_space);
                    params_linear.rightMargin = Util.toDip(horizontal_space);
                    params_linear.topMargin = Util.toDip(vertical_space);
                    holder.mRecordItemMainLayout.setLayoutParams(params_linear);
                }
                holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);
                holder.mRecordCommentIcon = (ImageView) convertView.findViewById(R.id.record_item_record_comment_icon);
                // The comment icon is hidden on every row.
                Util.setVisibility(holder.mRecordCommentIcon, View.GONE);
                holder.mRecordItemTitle = (DDTextView) convertView.findViewById(R.id.record_item_title);
                holder.mRecordItemRl = (RelativeLayout) convertView.findViewById(R.id.record_item_rl);
                holder.mRecordItemRightLl = (LinearLayout) convertView.findViewById(R.id.record_item_right_ll);
                holder.mRecordItemRecordModuleName = (DDTextView) convertView
                        .findViewById(R.id.record_item_record_module_name);
                holder.mRecordItemRecordTime = (DDTextView) convertView.findViewById(R.id.record_item_record_time);
                holder.mDivider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            final CommunityDataBean bean = list.get(position);
            // An empty or null title falls back to SpannableStringUtil.showNoTheme.
            if (!TextUtils.isEmpty(bean.getTitle())) {
                holder.mRecordItemTitle.setText(bean.getTitle());
            } else {
                holder.mRecordItemTitle.setText(SpannableStringUtil.showNoTheme(mContext));
            }

            holder.mRecordItemRecordModuleName.setText(bean.getForum_title());
            // create_time is in seconds
            long time = Long.parseLong(bean.getCreate_time() + "000");
            // Appending "000" turns seconds into milliseconds: "1500000000" becomes 1500000000000,
            // and a non-numeric value makes parseLong throw.
            holder.mRecordItemRecordTime.setText(DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd"));

            // Hides the divider on the last row only, and recycled rows get it shown again.
            if (getCount() - 1 == position) {
                Util.setVisibility(holder.mDivider, View.GONE);
            } else {
                Util.setVisibility(holder.mDivider, View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Review status "1" opens the detail page, while "0", "2" and any other value
                    // show one of the status toasts.
                    if (TextUtils.equals("0", bean.getReport_status())) {
                        CustomToast.showToast(mContext, "该帖正在审核中，请耐心等候", 0);
                    } else if (TextUtils.equals("2", bean.getReport_status())) {
                        CustomToast.showToast(mContext, "该帖未通过审核", 0);
                    } else if (TextUtils.equals("1", bean.getReport_status())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        String go_method = null;
                        // currentPosition is read at tap time: the replies tab opens
                        // CommunityPostDetail and the posts tab opens CommunityNoteDetail.
                        if (currentPosition == 1) {
                            go_method = "CommunityPostDetail";
                        } else {
                            go_method = "CommunityNoteDetail";
                        }

                        // The bundle carries only the record id, under the key "id".
                        Go2Util.goTo(mContext, CommunityCommonUtil.join(go_method), "", "", bundle);
                    } else {
                        CustomToast.showToast(mContext, "该帖正在审核中，请耐心等候", 0);
                    }

                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class RecordViewHolder {
        DDTextView mRecordItemTitle;
        ImageView mRecordCommentIcon;
        DDTextView mRecordItemRecordModuleName;
        DDTextView mRecordItemRecordTime;
        LinearLayout mRecordItemRightLl;
        RelativeLayout mRecordItemRl;
        LinearLayout mRecordItemMainLayout;
        View mDivider;
    }

}
