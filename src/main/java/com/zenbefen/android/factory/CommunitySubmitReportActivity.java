/*
 * Runs in one of two modes chosen by the "forum" extra. With a forum title it is a form to report
 * a post, with done and cancel in the action bar and an editable reason. Without one it is a
 * read-only view of an existing report, filled from the server by getData. Tapping done goes
 * through onMenuClick, which checks connectivity and calls submitConfirm to post post_id and the
 * reason. dispatchTouchEvent hides the soft keyboard when a touch lands outside the focused
 * EditText.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.JsonUtil;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.views.CustomToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySubmitReportActivity extends BaseActionBarActivity {
    /**
     * Menu id under which the done view is registered and which onMenuClick matches.
     */
    public final int CONFIRM = 8;
    private String content;
    private DDTextView contentTV;
    private DDTextView plate;
    private String reason;
    private EditText submit_reason;
    private DDTextView submit_reason_tv;
    private String postId;
    private String forumTitle;
    private DDTextView reply_tv;
    private LinearLayout reply_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base action bar is set up for both modes. In submit mode initMyActionBar calls
        // super.initActionBar again and then adds the custom done and cancel views.
        initActionBar();
        setContentView(R.layout.community_submit_report_layout);
        // Must run before the mode check and initView, since both read the extras it loads.
        getBundle();
        if (!TextUtils.isEmpty(forumTitle)) {
            initMyActionBar();
        }
        initView();
        setFullScreen();
    }

    /**
     * Done is registered as menu item CONFIRM, so its taps reach onMenuClick. Cancel is set as the
     * action view and only gets its look here.
     */
    private void initMyActionBar() {
        super.initActionBar();
        final DDTextView confirm = new DDTextView(mContext, null);
        confirm.setText("完成");
        confirm.setGravity(Gravity.CENTER_VERTICAL);
        confirm.setPadding(0, 0, Util.toDip(15), 0);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirm.setTextColor(Color.WHITE);
        actionBar.addCustomerMenu(CONFIRM, confirm);
        DDTextView cancel = new DDTextView(mContext, null);
        LinearLayout.LayoutParams cancel_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cancel_params.setMargins(Util.toDip(15), 0, 0, 0);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setLayoutParams(cancel_params);
        cancel.setTextColor(Color.WHITE);
        actionBar.setActionView(cancel);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case CONFIRM:
                // Offline, only a toast is shown and no request is sent.
                if (!Util.isConnected()) {
                    CustomToast.showToast(this, R.string.no_connection, 100);
                    return;
                }
                submitConfirm();
                break;
        }
    }

    private void setFullScreen() {
        WindowManager manager = this.getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the window to the full display width.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    private void getBundle() {
        content = bundle.getString("content");
        postId = bundle.getString("id");
        forumTitle = bundle.getString("forum");
    }

    private void initView() {
        reply_ll = (LinearLayout) findViewById(R.id.layout4);
        reply_tv = (DDTextView) findViewById(R.id.reply_content_tv);
        submit_reason = (EditText) findViewById(R.id.submit_reason);
        plate = (DDTextView) findViewById(R.id.submit_plate);
        contentTV = (DDTextView) findViewById(R.id.submit_conetent);
        submit_reason_tv = (DDTextView) findViewById(R.id.submit_reason_tv);
        // With an empty forum title the reason is shown as plain text, the editor is hidden and
        // the saved report is fetched.
        if (TextUtils.isEmpty(forumTitle)) {
            actionBar.setTitle("举报详情");
            Util.setVisibility(submit_reason_tv, View.VISIBLE);
            Util.setVisibility(submit_reason, View.GONE);
            getData();
        } else {
            actionBar.setTitle("提交举报");
            Util.setVisibility(submit_reason_tv, View.GONE);
            Util.setVisibility(submit_reason, View.VISIBLE);
            submit_reason.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires only when the length is exactly 200, e.g. on typing the 200th
                    // character. This watcher only shows the toast and does not trim the text.
                    if (s.length() == 200) {
                        CustomToast.showToast(mContext, "举报理由最多只可输入200字", 100);
                    }
                }
            });
            // A post with no content shows the placeholder text from
            // SpannableStringUtil.showNoTheme.
            if (!TextUtils.isEmpty(content)) {
                contentTV.setText(content);
            } else {
                contentTV.setText(SpannableStringUtil.showNoTheme(mContext));
            }
            if (!TextUtils.isEmpty(forumTitle)) {
                plate.setText(forumTitle);
            }
        }
    }

    private void getData() {
        // The request carries the current user's token from Variable.SETTING_USER_TOKEN.
        String url = ConfigureUtils.getUrl("bbs_complain_getComplainInfo")
                + "&post_id=" + postId + "&access_token=" + Variable.SETTING_USER_TOKEN;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                boolean hogeValidData = ValidateHelper.isHogeValidData(mContext, response);
                try {
                    // If the data is not valid, the fields keep their layout values. A
                    // JSONException is only logged.
                    if (hogeValidData) {
                        JSONObject obj = new JSONObject(response);
                        plate.setText(JsonUtil.parseJsonBykey(obj, "forum_name"));
                        submit_reason_tv.setText(JsonUtil.parseJsonBykey(obj, "content"));
                        if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "title"))) {
                            contentTV.setText(JsonUtil.parseJsonBykey(obj, "title"));
                        } else {
                            contentTV.setText(SpannableStringUtil.showNoTheme(mContext));
                        }
                        String reply_content = JsonUtil.parseJsonBykey(obj, "reply_content");
                        // The reply section is made visible only when the report has non-empty
                        // reply_content.
                        if (!TextUtils.isEmpty(reply_content)) {
                            Util.setVisibility(reply_ll, View.VISIBLE);
                            reply_tv.setText(reply_content);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError(CommunitySubmitReportActivity.this, error);
            }
        });
    }

    private void submitConfirm() {
        reason = submit_reason.getText().toString();
        // An empty reason sends nothing. Whitespace-only text is not empty for TextUtils.isEmpty,
        // so it is sent.
        if (TextUtils.isEmpty(reason)) {
            CustomToast.showToast(this, "举报理由不能为空", 100);
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("post_id", postId);
            params.put("content", reason);
            String url = ConfigureUtils.getUrl("bbs_complain_addComplain");
            mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    // The success toast and goBackFI_SR run only after the response passes
                    // isHogeValidData.
                    if (ValidateHelper.isHogeValidData(mContext, response)) {
                        showToast("举报成功", 102);
                        goBackFI_SR();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    ValidateHelper.showFailureError(CommunitySubmitReportActivity.this, error);
                }
            }, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN. The event is always passed on to super afterwards,
        // so the touched view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. The comparisons are strict, so with left=0 and width=500 a touch at x=500
     * counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] location = { 0, 0 };
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }

    private void hideSoftInput(IBinder token) {
        // A null token, i.e. a view not attached to a window, skips the hide call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
