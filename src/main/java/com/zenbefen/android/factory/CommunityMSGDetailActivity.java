/*
 * Shows a paged list of community notices of one type, fetched from a server endpoint, where each
 * row has a clickable user name and clickable content. onCreate reads the title and notice type
 * from the incoming bundle and builds the screen, then initViews wires a ListViewLayout to this
 * activity as its load listener and to the inner adapter. onStart asks for the first page shortly
 * after start unless a response has already been shown, and onLoadMore either replaces or extends
 * the adapter's rows. Tapping a name opens that user's home page, and tapping the content opens a
 * post or note detail page for most notice types.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.DataLoadListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunityMSGDetailActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {
    private ListViewLayout listViewLayout;
    private View mContentView;
    private String notice_type, notice_title;
    private MSGDetailAdapter mAdapter;
    private List<CommunityDataBean> dataList;
    /**
     * Page size sent as the count parameter of each request.
     */
    private int DEFAULT_COUNT = 20;
    /**
     * Set in the finally block of a successful response, so returning to this screen does not
     * reload; an error response leaves it false, so the next onStart tries again.
     */
    private boolean dataIsInView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = DDUIApplication.getView(mContext, R.layout.main_layout);

        if (moduleConfig != null && moduleConfig.uiBg != null) {
            mContentView.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            mContentView.setBackgroundColor(getResources().getColor(R.color.background));
        }

        notice_title = bundle.getString("noticetitle");
        // The notice type is compared as a string ("6" to "10") in load and in getView, and is
        // sent as the noticetype query parameter.
        notice_type = bundle.getString("noticetype");
        actionBar.setTitle(notice_title);

        setContentView(mContentView);

        initBaseViews();

        initViews();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // The list layout is added at index 0 of mContentView below, which relies on main_layout's
        // root being a ViewGroup.
        listViewLayout = new ListViewLayout(mContext, Util.toDip(0), Util.toDip(0));
        listViewLayout.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
        listViewLayout.setDividerPadding(Util.toDip(1));
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            listViewLayout.setBackgroundColor(moduleConfig.uiBg.getColor());
        } else {
            listViewLayout.setBackgroundColor(getResources().getColor(R.color.background));
        }
        listViewLayout.setListLoadCall(this);
        mAdapter = new MSGDetailAdapter();
        listViewLayout.setAdapter(mAdapter);
        listViewLayout.setEmptyText("无相关数据");
        // Pull-up loading starts off; onLoadMore turns it on once a page returns enough rows.
        listViewLayout.getListView().setPullLoadEnable(false);
        ((ViewGroup) mContentView).addView(listViewLayout, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!dataIsInView) {
            // The Handler is created on the main thread in onStart, so the first load runs on the
            // main thread 100 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 100);
        }
    }

    @Override
    public void onLoadMore(final ListViewLayout xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        // A refresh asks from offset 0; a load-more continues after the rows already shown, e.g.
        // 20 rows shown gives offset=20&count=20.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        StringBuilder params = new StringBuilder()
                .append("&noticetype=").append(notice_type)
                .append("&ed_userid=").append(Variable.SETTING_USER_ID)
                .append("&offset=").append(offset)
                .append("&count=").append(DEFAULT_COUNT);

        mDataRequestUtil.request(ConfigureUtils.getUrl("bbs_notice_show") + params.toString(), new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        try {
                            // On an invalid response a refresh empties the list, while a load-more
                            // keeps the current rows; the finally block still runs after this
                            // return.
                            if (!ValidateHelper.isValidData(mActivity, response)) {
                                if (isRefresh) {
                                    adapter.clearData();
                                }
                                return;
                            }
                            dataList = CommunityJsonParse.getMSGDetailData(response);
                            // The parsed page is kept in the dataList field and read again below
                            // to decide whether pull-up loading stays on.
                            if (dataList != null && dataList.size() > 0) {
                                if (isRefresh) {
                                    // On refresh the old rows are dropped before the new page is
                                    // appended, so the list holds only the latest first page.
                                    adapter.clearData();
                                    xListLayout.updateRefreshTime();
                                }
                                adapter.appendData((ArrayList) dataList);
                                xListLayout.setRefreshTime(System.currentTimeMillis() + "");
                            } else {
                                // An empty page means the end was reached on load-more (toast
                                // only), but an empty first page clears any old rows.
                                if (!isRefresh) {
                                    showToast("没有更多数据", 0);
                                } else {
                                    adapter.clearData();
                                }
                            }
                            // The threshold is 10, not DEFAULT_COUNT, so a page of 15 rows keeps
                            // pull-up loading on and a page of 9 turns it off.
                            xListLayout.setPullLoadEnable(dataList != null && dataList.size() >= 10);
                        } catch (Exception e) {

                        } finally {
                            // Runs after the early return and after any parse exception, so the
                            // list always leaves its loading state once a response arrives.
                            dataIsInView = true;
                            listViewLayout.showData(true);
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String ex) {
                        // Shows the failure state and error text; dataIsInView is not changed
                        // here.
                        xListLayout.showFailure();
                        ValidateHelper.showFailureError(mActivity, ex);
                    }
                }
        );
    }

    /**
     * Opens the detail page of the post behind a notice, passing its post id as "id".
     */
    private void load(CommunityDataBean bean) {
        // these notice types have no detail page
        if (!TextUtils.equals("6", notice_type)
                && !TextUtils.equals("8", notice_type)
                && !TextUtils.equals("9", notice_type)
                && !TextUtils.equals("10", notice_type)
                && !TextUtils.equals("7", notice_type)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", bean.getPost_id());
            String jumpUri;
            // A forum id that is empty or "0" marks a note rather than a forum post, e.g. forum id
            // "12" opens CommunityPostDetail.
            if (!TextUtils.isEmpty(bean.getForum_id()) && !TextUtils.equals(bean.getForum_id(), "0")) {
                jumpUri = "CommunityPostDetail";
            } else {
                jumpUri = "CommunityNoteDetail";
            }
            Go2Util.goTo(mContext, CommunityCommonUtil.join(jumpUri), "", "", bundle);
        }

    }

    /**
     * Backs the list with its own row list; appendData and clearData change it in place and notify
     * the list view.
     */
    class MSGDetailAdapter extends DataListAdapter {
        private List<CommunityDataBean> list = new ArrayList<>();
        private LinearLayout.LayoutParams params_linear;
        private int horizontal_space = 10;
        private int vertical_space = 10;

        public MSGDetailAdapter() {
        }

        @Override
        public int getCount() {
            // The null check covers a null list handed to refreshData.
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

        @Override
        public void appendData(ArrayList data) {
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Uses the caller's list object itself as the backing list, so appendData and clearData
         * afterwards change that same list.
         */
        public void refreshData(List<CommunityDataBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MSGViewHolder holder;
            // A new row is inflated only when no recycled view is given; margins, background and
            // line limits are set once here and kept when the view is reused.
            if (convertView == null) {
                holder = new MSGViewHolder();
                convertView = DDUIApplication.getView(mContext, R.layout.community_msg_detail_item);
                holder.mMainLayout = (LinearLayout) convertView.findViewById(R.id.msg_detail_item_ll);
                if (horizontal_space > 0 || vertical_space > 0) {
                    params_linear = (LinearLayout.LayoutParams) holder.mMainLayout.getLayoutParams();
                    // Each margin is 10 converted by Util.toDip; no bottom margin is set, so rows
                    // are spaced by their top margin only.
                    params_linear.leftMargin = Util.toDip(horizontal_space);
                    params_linear.rightMargin = Util.toDip(horizontal_space);
                    params_linear.topMargin = Util.toDip(vertical_space);
                    holder.mMainLayout.setLayoutParams(params_linear);
                }
                holder.mMainLayout.setBackgroundColor(Color.WHITE);
                holder.mTime = (DDTextView) convertView.findViewById(R.id.msg_detail_item_time);
                holder.mTitle = (DDTextView) convertView.findViewById(R.id.msg_detail_item_title);
                holder.mDivider = convertView.findViewById(R.id.divider);
                // Type 7 notices show up to 20 lines of text, cut with an ellipsis at the end.
                if (TextUtils.equals("7", notice_type)) {
                    holder.mTitle.setMaxLines(20);
                    holder.mTitle.setEllipsize(TextUtils.TruncateAt.END);
                }
                convertView.setTag(holder);
            } else {
                holder = (MSGViewHolder) convertView.getTag();
            }
            final CommunityDataBean bean = list.get(position);
            // Type 7 rows show no user name, so the name spans below cover zero characters and
            // only the content is clickable.
            String userName = "";
            if (!TextUtils.equals("7", notice_type)) {
                userName = bean.getUsername() + " ";
            }
            // The name carries a trailing space, e.g. "Amy" gives "Amy " of length 4, so the name
            // span covers 0 to 4 and the content span starts at 4.
            SpannableString ss = new SpannableString(userName + bean.getContent());

            // The name span opens the author's home page using the bean's user id; the underline
            // is removed so the name looks like plain coloured text.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", bean.getUser_info_user_id());
                    CommunityCommonUtil.goToHomePage(mContext, bundle);
                }

            }, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The content span calls load, which opens a detail page only for notice types outside
            // 6 to 10.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    load(bean);
                }

            }, userName.length(), userName.length() + bean.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Name in blue and content in dark grey, over the same ranges as the two clickable
            // spans.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#00abf0")), 0, userName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), userName.length(),
                    userName.length() + bean.getContent().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mTitle.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
            holder.mTitle.setText(ss);
            // Without LinkMovementMethod the TextView would not pass taps on to the
            // ClickableSpans.
            holder.mTitle.setMovementMethod(LinkMovementMethod.getInstance());
            // Appending "000" to create_time turns seconds into milliseconds as text, e.g.
            // "1500000000" becomes 1500000000000.
            long time = Long.parseLong(bean.getCreate_time() + "000");
            holder.mTime.setText(DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd"));
            return convertView;
        }

    }

    /**
     * Holds the child views of a row, stored with setTag so a recycled row skips findViewById.
     */
    class MSGViewHolder {
        View mDivider;
        DDTextView mTitle;
        DDTextView mTime;
        LinearLayout mMainLayout;
    }

}
