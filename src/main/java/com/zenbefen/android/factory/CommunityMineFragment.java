/*
 * Shows the signed-in user's profile page: with no stored token it shows a login prompt; otherwise
 * it fetches the profile from "bbs_get_user" and fills the header counts, the reply count and the
 * manager-only sections. The favourites count comes from the local favourites store for module
 * "community". onResume rereads favourites and repeats the login check, so every return to the
 * page refreshes both. View fields are bound by Injection.init in getContentView before setListens
 * wires each row to a screen opened through Go2Util, most of them carrying the current user id.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dingdone.baseui.utils.InjectByName;
import com.dingdone.baseui.utils.Injection;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.base.ActionBarView;
import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityJsonParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CustomToast;

import java.util.ArrayList;

/**
 *
 * 类描述：我的页面<br/>
 */
public class CommunityMineFragment extends BaseActionBarFragment {

	@InjectByName
	private LinearLayout mine_postnum_layout;
	@InjectByName
	private LinearLayout mine_carenum_layout;
	@InjectByName
	private LinearLayout mine_fansnum_layout;
	@InjectByName
	private RelativeLayout mine_event_layout;
	@InjectByName
	private RelativeLayout mine_foucs_layout;
	@InjectByName
	private RelativeLayout mine_collect_layout;
	@InjectByName
	private RelativeLayout mine_look_layout;
	@InjectByName
	private RelativeLayout mine_reply_layout;
	@InjectByName
	private RelativeLayout mine_report_layout;
	@InjectByName
	private RelativeLayout mine_post_manage_layout;
	@InjectByName
	private RelativeLayout mine_user_manage_layout;
	@InjectByName
	private RelativeLayout mine_delete_layout;
	@InjectByName
	private RelativeLayout mine_manage_layout;
	@InjectByName
	private LinearLayout mine_manage_ll;
	@InjectByName
	private RelativeLayout community_mine_header;
	@InjectByName
	private DDTextView mine_header_username;
	@InjectByName
	private ImageView mine_header_imgIV;
	@InjectByName
	private DDTextView mine_header_postnum;
	@InjectByName
	private DDTextView mine_header_carenum;
	@InjectByName
	private DDTextView mine_header_fansnum;
	@InjectByName
	private DDTextView mine_list_item_replyNumTV;
	@InjectByName
	private DDTextView mine_list_item_collectNumTV;
	/**
	 * Menu id handled in onMenuClick; other ids go to the base class.
	 */
	public final int MINE_SETTING = 7;
	private CommunityPeopleBean mineBean;
	private String mineModuleTitle;
	/**
	 * Rebuilt on each getCollectList call; only its size is used on this page.
	 */
	private ArrayList<FavorBean> collectList;// 收藏集合
	private View loginLayout;
	@InjectByName
	private LinearLayout mine_ismanager;
	@InjectByName
	private DDTextView mine_list_item_reportTV;
	@InjectByName
	private DDTextView mine_list_item_record_post_manage_TV;
	@InjectByName
	private DDTextView mine_list_item_record_user_manage_TV;
	@InjectByName
	private ImageView mine_list_item_imgIV8;
	@InjectByName
	private ImageView mine_list_item_imgIV9;
	@InjectByName
	private LinearLayout mine_list_layout8;
	@InjectByName
	private LinearLayout mine_list_layout9;
	/**
	 * Set from the last profile reply in setDataToView and read when the report row is clicked;
	 * until a profile arrives it stays false.
	 */
	private boolean isManager = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later used as the action bar title; stays null when the fragment has no arguments.
		if (getArguments() != null) {
			mineModuleTitle = getArguments().getString("moduleTitle");
		}

	}

	@Override
	protected View getContentView(LayoutInflater layoutInflater) {
		// The content view is reused when the fragment's view is recreated, so it must first be
		// detached from its old parent below, since Android refuses to add a view that already has
		// a parent.
		if (contentView == null) {
			contentView = layoutInflater.inflate(R.layout.community_mine_layout, null);
		}
		if (moduleConfig != null && moduleConfig.uiBg != null) {
			contentView.setBackgroundColor(moduleConfig.uiBg.getColor());
		} else {
			contentView.setBackgroundColor(getResources().getColor(R.color.background));
		}
		loginLayout = contentView.findViewById(R.id.mine_login);
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		// Binding happens on every call, so injected fields always point into the current content
		// view before listeners are attached.
		Injection.init(this, contentView);
		setListens();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The favourites count comes from local storage, so it is refreshed even when the user is
		// logged out.
		getCollectList();
		onSubmitAction();
	}

	private void onSubmitAction() {
		// An empty token counts as logged out: the login prompt replaces the scroll view and no
		// profile request is made.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			Util.setVisibility(loginLayout, View.VISIBLE);
			Util.setVisibility(contentView.findViewById(R.id.community_mine_scrollview), View.GONE);
		} else {
			Util.setVisibility(loginLayout, View.GONE);
			Util.setVisibility(contentView.findViewById(R.id.community_mine_scrollview), View.VISIBLE);
			getDataFromNet();
		}
	}

	private void setDataToView(final CommunityPeopleBean mineBean) {
		// The avatar side is 17% of Variable.WIDTH, cast down to int, e.g. 720 gives 122.4, which
		// becomes 122 px.
		RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) mine_header_imgIV.getLayoutParams();
		img_params.width = (int) (Variable.WIDTH * 0.17);
		img_params.height = (int) (Variable.WIDTH * 0.17);
		// Only the exact string "1" marks a manager; any other value, including null, gives false,
		// since TextUtils.equals accepts null.
		if (TextUtils.equals(mineBean.getIs_manager(), "1")) {
			isManager = true;
		} else {
			isManager = false;
		}

		if (null != mineBean) {
			// Manager mode shows the manager badge and both management sections and retitles the
			// report row; non-manager mode hides the badge with INVISIBLE, so it keeps its space,
			// while the sections are removed with GONE.
			if (isManager) {
				Util.setVisibility(mine_ismanager, View.VISIBLE);
				Util.setVisibility(mine_manage_ll, View.VISIBLE);
				// 管理模式标题变为管理举报
				mine_list_item_reportTV.setText("举报管理");
				Util.setVisibility(mine_manage_layout, View.VISIBLE);
			} else {
				Util.setVisibility(mine_ismanager, View.INVISIBLE);
				Util.setVisibility(mine_manage_ll, View.GONE);
				// 非管理模式标题变为我的举报
				mine_list_item_reportTV.setText("我的举报");
				Util.setVisibility(mine_manage_layout, View.GONE);
			}
			mine_header_username.setText(mineBean.getUser_name());
			mine_header_imgIV.setLayoutParams(img_params);
			CommunityCommonUtil.loadImage(mContext, mineBean.getAvatar(), mine_header_imgIV, (int) (Variable.WIDTH * 0.17), (int) (Variable.WIDTH * 0.17), R.drawable.community_default_user_2x);
			// Missing counts are shown as "0" rather than left blank.
			mine_header_postnum.setText(Util.isEmpty(mineBean.getPost_num()) ? "0" : mineBean.getPost_num());
			mine_header_carenum.setText(Util.isEmpty(mineBean.getCares_num()) ? "0" : mineBean.getCares_num());
			mine_header_fansnum.setText(Util.isEmpty(mineBean.getFans_num()) ? "0" : mineBean.getFans_num());
			// The reply count is written only when it is present and not "0"; in any other case
			// the label is cleared.
			if (!Util.isEmpty(mineBean.getReply_post_num()) && !TextUtils.equals("0", mineBean.getReply_post_num())) {

				mine_list_item_replyNumTV.setText("(" + mineBean.getReply_post_num() + ")");
			} else {
				mine_list_item_replyNumTV.setText("");
			}
			// Rereads favourites after each profile bind, so the count matches local storage at
			// the time the reply arrives.
			getCollectList();
		}
	}

	private void getCollectList() {
		collectList = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, "community"));
		// Only a list holding favourites gets a count, written in parentheses, e.g. 3 entries
		// gives "(3)"; an empty list clears the label.
		if (!Util.isEmpty(collectList.size() + "") && collectList.size() > 0) {
			mine_list_item_collectNumTV.setText("(" + collectList.size() + ")");
		} else {
			mine_list_item_collectNumTV.setText("");
		}
	}

	private void setListens() {
		mine_manage_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes the id under "user_id", the key CommunityManagementForumActivity reads in
				// onCreate.
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityManagementForum"), "", "", bundle);
			}
		});

		contentView.findViewById(R.id.submit_login_btn).setBackgroundColor(ConfigureUtils.getMainColor(moduleConfig));
		contentView.findViewById(R.id.submit_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is started only while the prompt is visible; on success the profile is
				// fetched and the views swapped right away, without waiting for the next onResume.
				if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
					MyLoginUtils.getInstance(mContext).goLogin(new ILoginListener() {

						@Override
						public void onLoginSuccess(Context mContext) {
							getDataFromNet();
							Util.setVisibility(loginLayout, View.GONE);
							Util.setVisibility(contentView.findViewById(R.id.community_mine_scrollview), View.VISIBLE);
						}
					});
				}

			}
		});
		// 关注
		mine_foucs_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityBBSAttention"), "", "", bundle);
			}
		});
		// 收藏
		mine_collect_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityCollect"), "", "", null);
			}
		});
		// 最近浏览
		mine_look_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityRecord"), "", "", null);
			}
		});
		// Opens the same post record screen as the post count row, but with get_post_type "1"
		// instead of "0".
		mine_reply_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("get_post_type", "1");
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostRecord"), "", "", bundle);
			}
		});
		// 我的举报点击跳转
		mine_report_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				// The flag is added only for managers, so a non-manager opens the report screen
				// with an empty bundle.
				if (isManager) {
					// 管理员模式
					bundle.putBoolean("isManager", isManager);
				}
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityReport"), "", "", bundle);
			}
		});
		// 帖子管理点击跳转
		mine_post_manage_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostM"), "", "", null);
			}
		});
		// 用户管理点击跳转
		mine_user_manage_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityUserManage"), "", "", null);
			}
		});
		// 设置需拦截点击事件
		community_mine_header.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
			}
		});

		// 我的发帖
		mine_postnum_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("get_post_type", "0");
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostRecord"), "", "", bundle);
			}
		});
		// 我的关注
		mine_carenum_layout.setOnClickListener(new OnClickEffectiveListener() {
			// Opens CommunityMyAttention, a different screen from the one the mine_foucs_layout
			// row opens, and also sends get_post_type "1".
			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("get_post_type", "1");
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyAttention"), "", "", bundle);
			}
		});
		mine_fansnum_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", Variable.SETTING_USER_ID);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyFans"), "", "", bundle);
			}
		});
	}

	private void getDataFromNet() {
		String url = ConfigureUtils.getUrl("bbs_get_user");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				try {
					// Parsing and binding share one try, so a bad reply is printed and the page
					// keeps the values it already showed.
					mineBean = CommunityJsonParse.getMineBean(response);
					setDataToView(mineBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// On failure only the error message is shown; the login and scroll view visibility
				// stay as onSubmitAction left them.
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// The back button is removed and the title comes from the "moduleTitle" argument.
		actionBar.removeLeftView(ActionBarView.BACK_ID);
		actionBar.setTitle(mineModuleTitle);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {

		case MINE_SETTING:
			// Logged out: a toast and login start with no listener, so nothing here refetches the
			// profile on success; the next onResume does.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				CustomToast.showToast(mContext, "请先登录", 100);
				MyLoginUtils.getInstance(mContext).goLogin(null);
			} else {
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostEdit"), "", "", null);
			}
			break;
		default:
			super.onMenuClick(mid, v);
			break;
		}
	}

}
