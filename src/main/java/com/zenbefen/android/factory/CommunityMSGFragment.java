/*
 * Builds the message tab's whole view tree in code: a title bar in the module's main colour, then
 * a list of notice types stacked over a centred hint that the list uses as its empty view. Each
 * resume requests the bbs_notice_allcount answer when a user token is set. A successful answer and
 * each ACTION_UPDATEUI broadcast both go through showNotices, which replaces the list and sets the
 * hint text that an empty list shows. The receiver is registered on the activity context when the
 * view is first built and stays registered until DestoryBroadCast is called.
 */
package com.zenbefen.android.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab: the caller's notice types (bbs_notice_allcount) with their unread counts. It
 * loads when shown and follows CommunityFragment's ACTION_UPDATEUI broadcast ("msgState", the
 * same answer); a row opens that type's notices.
 */
public class CommunityMSGFragment extends Fragment {
    /**
     * Shown in the title bar; read from the "moduleTitle" argument.
     */
    private String moduleTitle;
    private NoticeAdapter adapter;
    private TextView hintTV;
    private BroadcastReceiver msgReceiver;
    /**
     * The context the receiver was registered on, kept so DestoryBroadCast unregisters it from
     * that same context.
     */
    private Context receiverContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be created with arguments, because getArguments() is
        // dereferenced here without a null check.
        moduleTitle = getArguments().getString("moduleTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Uses the module configuration's uiBg colour only when both moduleConfig and its uiBg
        // exist; otherwise it falls back to the app's background colour resource.
        if (ConfigureUtils.moduleConfig != null && ConfigureUtils.moduleConfig.uiBg != null) {
            root.setBackgroundColor(ConfigureUtils.moduleConfig.uiBg.getColor());
        } else {
            root.setBackgroundColor(getResources().getColor(R.color.background));
        }

        TextView titleTV = new TextView(context);
        titleTV.setText(moduleTitle);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setBackgroundColor(ConfigureUtils.getMainColor(null));
        // The title bar has a fixed height of 48 dp and a width that fills the screen.
        root.addView(titleTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.toDip(48)));

        FrameLayout content = new FrameLayout(context);
        ListView listView = new ListView(context);
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the tapped position indexes the adapter's
                // current list directly.
                JSONObject notice = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("noticetitle", titleOf(notice));
                bundle.putString("noticetype", notice.getString("type"));
                Go2Util.goTo(getActivity(), CommunityCommonUtil.join("CommunityMSGDetail"), "", "", bundle);
            }
        });
        // The hint lies over the list in the same FrameLayout; setEmptyView below makes the
        // ListView show it only while the adapter is empty.
        hintTV = new TextView(context);
        hintTV.setTextColor(Color.parseColor("#999999"));
        hintTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        hintTV.setGravity(Gravity.CENTER);
        content.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(hintTV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(hintTV);
        // A height of 0 with weight 1 lets the list area fill whatever space the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // This is safe to reach again when the view is rebuilt: registerBroadCast returns early
        // while a receiver is still held.
        registerBroadCast(context);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, so unread counts are refreshed when the user comes
        // back from a notice page.
        loadNotices();
    }

    private void loadNotices() {
        // When signed out, no request is sent; showNotices(null) clears the list and shows the
        // sign-in hint.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            showNotices(null);
            return;
        }
        // The loading text is set only when no rows are shown, because the hint is hidden behind a
        // non-empty list anyway.
        if (adapter.getCount() == 0) {
            hintTV.setText("加载中…");
        }
        DataRequestUtil.getInstance(getActivity()).request(ConfigureUtils.getUrl("bbs_notice_allcount"),
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        showNotices(response);
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        // A failed request keeps any rows already shown; only an empty list
                        // switches its hint to the failure text.
                        if (adapter.getCount() == 0) {
                            hintTV.setText("加载失败");
                        }
                    }
                });
    }

    /** Shows the notice types of an allcount answer; signed out, an empty list and a hint. */
    private void showNotices(String data) {
        // Each call builds a new list, so the rows are replaced rather than merged with earlier
        // ones.
        List<JSONObject> notices = new ArrayList<JSONObject>();
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            hintTV.setText("请先登录");
        } else {
            hintTV.setText("暂无消息");
            // Only an answer whose trimmed text starts with "[" is parsed. Anything else, such as
            // null or a JSON object, leaves the list empty, showing "暂无消息".
            if (!TextUtils.isEmpty(data) && data.trim().startsWith("[")) {
                JSONArray array = JSON.parseArray(data);
                for (int i = 0; i < array.size(); i++) {
                    notices.add(array.getJSONObject(i));
                }
            }
        }
        adapter.setNotices(notices);
    }

    /**
     * The guard keeps a single receiver per instance, so broadcasts are not handled twice.
     */
    private void registerBroadCast(Context context) {
        if (msgReceiver != null) {
            return;
        }
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's "msgState" extra is handled exactly like the request's answer;
                // when the extra is missing, it is null and clears the list.
                showNotices(intent.getStringExtra("msgState"));
            }
        };
        receiverContext = context;
        IntentFilter filter = new IntentFilter(CommunityFragment.ACTION_UPDATEUI);
        context.registerReceiver(msgReceiver, filter);
    }

    /**
     * Unregisters the message receiver; does nothing on an instance that registered none.
     */
    public void DestoryBroadCast() {
        if (msgReceiver != null) {
            receiverContext.unregisterReceiver(msgReceiver);
        }
        // The fields are cleared after unregistering, so a second call finds no receiver and does
        // nothing.
        msgReceiver = null;
        receiverContext = null;
    }

    /**
     * Falls back to "消息" when the notice has no title or an empty one.
     */
    private static String titleOf(JSONObject notice) {
        String title = notice.getString("title");
        return TextUtils.isEmpty(title) ? "消息" : title;
    }

    /** Rows: the notice type's title and, when above 0, its unread count as a badge. */
    private class NoticeAdapter extends BaseAdapter {
        private List<JSONObject> notices = new ArrayList<JSONObject>();

        /**
         * Swaps in the caller's list rather than copying it, then redraws the rows.
         */
        void setNotices(List<JSONObject> notices) {
            this.notices = notices;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            // Only rows built below are LinearLayouts, so a recycled row keeps the name at child 0
            // and the badge at child 1.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                Context context = parent.getContext();
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setBackgroundColor(Color.WHITE);
                row.setPadding(Util.toDip(15), Util.toDip(15), Util.toDip(15), Util.toDip(15));
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView nameTV = new TextView(context);
                nameTV.setTextColor(Color.parseColor("#333333"));
                nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.addView(nameTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView badgeTV = new TextView(context);
                badgeTV.setTextColor(Color.WHITE);
                badgeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                badgeTV.setGravity(Gravity.CENTER);
                badgeTV.setMinWidth(Util.toDip(18));
                badgeTV.setPadding(Util.toDip(5), 0, Util.toDip(5), 0);
                GradientDrawable badgeBg = new GradientDrawable();
                badgeBg.setColor(Color.parseColor("#F03C3C"));
                badgeBg.setCornerRadius(Util.toDip(9));
                badgeTV.setBackgroundDrawable(badgeBg);
                // A height of 18 dp with a 9 dp corner radius and an 18 dp minimum width draws a
                // single digit as a circle and longer text as a pill.
                row.addView(badgeTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.toDip(18)));
            }
            JSONObject notice = getItem(position);
            ((TextView) row.getChildAt(0)).setText(titleOf(notice));
            TextView badgeTV = (TextView) row.getChildAt(1);
            // A missing count reads as 0 and hides the badge. For example, 5 shows "5" and 150
            // shows "99+". Visibility is set on both branches because a recycled row may still
            // show an earlier badge.
            int count = notice.getIntValue("count");
            if (count > 0) {
                badgeTV.setText(count > 99 ? "99+" : String.valueOf(count));
                badgeTV.setVisibility(View.VISIBLE);
            } else {
                badgeTV.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
