/*
 * Shows a reply box for a post or for one of its comments and sends the text to the
 * bbs_post_comment endpoint. The intent data read in onCreate decides the title and whether
 * reply_id goes into the request. Submit checks the text and the connection, then createComment
 * posts the content with the post id and location. A valid response sets result 111 and broadcasts
 * an update, while a rejected one shows the server's ErrorText or ErrorCode. The screen closes
 * after the request succeeds or fails, and onDestroy cancels pending requests under this context.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.JsonUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.views.CustomToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityReplyActivity extends Activity {
	private DDTextView mTitle;
	private Context mContext;
	private DDTextView mSubmitTv;
	private DDTextView mCloseView;
	private LinearLayout mCloseLayout;
	private LinearLayout mSubmitLayout;
	private EditText mContent;
	/**
	 * Latest editor text; the text watcher updates it, and createComment reads it again just
	 * before sending.
	 */
	private String content;
	private String post_id;// 被回复的帖子的ID
	private boolean sendReply;// 区分回复框和回复帖子
	private String reply_id;// 被回复的评论或者回帖的ID
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.community_reply);
		getIntentData();
		initViews();
		mDataRequestUtil = DataRequestUtil.getInstance(mContext);
	}

	/**
	 * @方法说明：获取页面间传值
	 * @方法名称：getIntentData
	 **/
	private void getIntentData() {
		// The launching intent must carry a bundle under "extra" with the post id under "id";
		// sendReply decides whether reply_id is sent, and username only changes the title.
		Bundle bundle = getIntent().getBundleExtra("extra");
		post_id = bundle.getString("id");
		sendReply = bundle.getBoolean("sendReply");
		reply_id = bundle.getString("reply_id");
		username = bundle.getString("username");
	}

	/**
	 * Broadcasts the CommunityNote_Updata action with the upload state and a flag saying whether
	 * the comment count should grow; the success path passes "success" and true.
	 */
	private void sendBroad(String state, boolean isAddNum) {
		Intent uploadIntent = new Intent();
		uploadIntent.setAction("CommunityNote_Updata");
		uploadIntent.putExtra("upload_state", state);
		uploadIntent.putExtra("isAddComnum", isAddNum);
		sendBroadcast(uploadIntent);
	}

	private void initViews() {
		mSubmitTv = (DDTextView) findViewById(R.id.comment_submit_to);
		mSubmitTv.setEnabled(true);
		mCloseView = (DDTextView) findViewById(R.id.comment_cancle_btn);
		mSubmitLayout = (LinearLayout) findViewById(R.id.comment_submit_to_layout);
		mCloseLayout = (LinearLayout) findViewById(R.id.comment_cancle_btn_layout);
		mTitle = (DDTextView) findViewById(R.id.share_title);
		if (!TextUtils.isEmpty(username)) {
			mTitle.setText("回复" + username);
		} else {
			mTitle.setText("回复");
		}
		mCloseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Empty text is ignored without any message here; when there is no connection, a toast is
		// shown instead of sending.
		mSubmitLayout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				if (!TextUtils.isEmpty(mContent.getText().toString())) {
					if (!Util.isConnected()) {
						CustomToast.showToast(CommunityReplyActivity.this,
								R.string.no_connection, 100);
					} else {
						createComment();
					}
				}
			}
		});
		mContent = (EditText) findViewById(R.id.comment_edit_input);
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The submit label turns darker when the field has text and lighter when it is
				// empty, matching whether submit will act.
				content = mContent.getText().toString();
				if (content != null && content.length() > 0) {
					mSubmitTv.setTextColor(Color.parseColor("#696969"));
				} else {
					mSubmitTv.setTextColor(Color.parseColor("#acacac"));
				}
			}
		});

	}

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.push_bottom_out, R.anim.push_bottom_in);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity without being consumed by a view closes the screen
		// without sending.
		finish();
		return true;
	}

	private DataRequestUtil mDataRequestUtil;

	/**
	 * Sends the comment once: both submit views are disabled before the request, and the screen
	 * closes after success, a rejected response or a network error, so they are never re-enabled.
	 */
	private void createComment() {
		content = mContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			CustomToast.showToast(this, R.string.create_comment_content, 100);
		} else {
			mSubmitTv.setEnabled(false);
			mSubmitLayout.setEnabled(false);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("post_id", post_id);
			params.put("content", content);// 内容
			params.put("baidu_longitude", Variable.LNG);
			params.put("baidu_latitude", Variable.LAT);
			params.put("address", "");
			// reply_id is added only when sendReply is true, so a plain reply to the post sends
			// just post_id.
			if (sendReply) {
				params.put("reply_id", reply_id);// 被回复的评论或者回帖的ID
			}

			String url = ConfigureUtils.getUrl("bbs_post_comment");
			mDataRequestUtil.post(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							// Result code 111 and the broadcast are produced only for a response
							// that ValidateHelper.isHogeValidData accepts.
							if (ValidateHelper.isHogeValidData(mContext,
									response)) {
								CustomToast.showToast(mContext, "发送成功", 102);
								setResult(111);
								sendBroad("success", true);

							} else {
								// For a rejected response, ErrorText is preferred over ErrorCode,
								// and either one is skipped when it is empty or the literal string
								// "null"; a response with neither key closes without a message.
								if ((response.contains("ErrorText")
										|| response.contains("ErrorCode"))) {
									try {
										JSONObject obj = new JSONObject(
												response);
										if (obj != null) {

											String eText = JsonUtil
													.parseJsonBykey(obj,
															"ErrorText");
											String eCode = JsonUtil
													.parseJsonBykey(obj,
															"ErrorCode");

											if (!TextUtils.isEmpty(eText)
													&& !TextUtils.equals(eText,
															"null")) {
												CustomToast
														.showToast(mContext,
																eText, 102);
											} else if (!TextUtils
													.isEmpty(eCode)
													&& !TextUtils.equals(eCode,
															"null")) {
												CustomToast
														.showToast(mContext,
																eCode, 102);
											}

										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							goBack();

						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							ValidateHelper.showFailureError(
									CommunityReplyActivity.this, error);
							CustomToast.showToast(mContext, "发送失败", 101);
							goBack();
						}
					}, params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests registered under this context so that no callback tries to touch
		// views after the activity is destroyed.
		if (mDataRequestUtil != null)
			mDataRequestUtil.cancel(mContext);
	}

}
