package com.zenbefen.android.community.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dingdone.base.db.DDSqlite;
import com.dingdone.baseui.widget.DDCoverLayer;
import com.zenbefen.android.community.constants.ModuleConfig;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.factory.views.CustomToast;

/**
 * Base of the module's tab pages: an action bar on top of the content that the subclass gives
 * in getContentView. The page's view is built once and shown again when the tab comes back.
 */
public class BaseActionBarFragment extends BaseSimpleFragment implements View.OnTouchListener {
	protected DDSqlite fdb;
	protected ModuleConfig moduleConfig;
	protected ActionBarView actionBar;
	protected View contentView;
	protected DDCoverLayer coverLayer;
	protected Handler mHandler;

	private LinearLayout rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleConfig = ConfigureUtils.moduleConfig;
		// mContext was set in onAttach, which runs before onCreate; tab pages use the same
		// database file as the screens.
		fdb = DDSqlite.create(mContext, BaseActionBarActivity.DB_NAME, Variable.IS_DEBUG);
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built only once: when the tab comes back the same tree is returned, so initActionBar and
		// getContentView never run twice.
		if (rootLayout == null) {
			rootLayout = new LinearLayout(mContext);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			actionBar = new ActionBarView(mContext);
			actionBar.setOnMenuClickListener(new ActionBarView.OnMenuClickListener() {
				@Override
				public void onMenuClick(int id, View v) {
					BaseActionBarFragment.this.onMenuClick(id, v);
				}
			});
			rootLayout.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			initActionBar();
			// The default getContentView returns null, and adding a null child throws, so every
			// page must override it.
			rootLayout.addView(getContentView(inflater), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		// A view can have one parent only; the old container must let go before the tree is
		// returned again, or adding it throws.
		if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}
		return rootLayout;
	}

	/**
	 * The page's content, shown below the action bar.
	 */
	protected View getContentView(LayoutInflater inflater) {
		// Subclasses must return a view; see onCreateView.
		return null;
	}

	/**
	 * Sets up the action bar. Runs once, when the page's view is first built; subclasses add
	 * their title and menus after calling super.
	 */
	protected void initActionBar() {
		actionBar.setBackgroundColor(ConfigureUtils.getMainColor(moduleConfig));
	}

	/**
	 * Finds the cover layer (coverlayer_layout) in view.
	 */
	protected void initBaseViews(View view) {
		coverLayer = (DDCoverLayer) view.findViewById(R.id.coverlayer_layout);
	}

	/**
	 * A click on a left view or a menu of the action bar; the back button (ActionBarView.BACK_ID)
	 * goes back.
	 */
	public void onMenuClick(int menuId, View v) {
		if (menuId == ActionBarView.BACK_ID) {
			goBack();
		}
	}

	/**
	 * Leaves the screen that shows this page.
	 */
	public void goBack() {
		getActivity().finish();
	}

	public void showToast(String msg, int type) {
		CustomToast.showToast(mContext, msg, type);
	}

	/**
	 * Touches on views that report here are left to the views themselves.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
