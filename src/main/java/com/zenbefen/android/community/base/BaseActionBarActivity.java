package com.zenbefen.android.community.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dingdone.base.db.DDSqlite;
import com.dingdone.baseui.activity.DDBaseSimpleActivity;
import com.dingdone.baseui.widget.DDCoverLayer;
import com.zenbefen.android.community.constants.ModuleConfig;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.theme.IDynamicNewView;
import com.zenbefen.android.community.theme.SkinManager;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.factory.views.CustomToast;

/**
 * Base of the module's screens: an action bar on top of the content set with setContentView,
 * plus the screen's shared helpers (local db, requests, settings, launch bundle).
 */
public class BaseActionBarActivity extends DDBaseSimpleActivity implements IDynamicNewView {
	public static final String DB_NAME = "community.db";

	protected Context mContext;
	protected Activity mActivity;
	protected DDSqlite fdb;
	protected ModuleConfig moduleConfig;
	protected ActionBarView actionBar;
	protected DDCoverLayer coverLayer;
	/** The bundle the screen was started with (intent extra "extra"); may be null. */
	protected Bundle bundle;
	protected Handler mHandler;
	protected DataRequestUtil mDataRequestUtil;

	private LinearLayout rootLayout;
	private View mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		moduleConfig = ConfigureUtils.moduleConfig;
		fdb = DDSqlite.create(this, DB_NAME, Variable.IS_DEBUG);
		mDataRequestUtil = DataRequestUtil.getInstance(this);
		mHandler = new Handler(Looper.getMainLooper());
		// Null when the screen was started without the "extra" bundle.
		bundle = getIntent().getBundleExtra("extra");

		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		actionBar = new ActionBarView(this);
		actionBar.setOnMenuClickListener(new ActionBarView.OnMenuClickListener() {
			@Override
			public void onMenuClick(int id, View v) {
				BaseActionBarActivity.this.onMenuClick(id, v);
			}
		});
		rootLayout.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// super's version, since this class's setContentView adds below the bar and would put
		// rootLayout inside itself.
		super.setContentView(rootLayout);
		// Runs inside onCreate, before a subclass's own onCreate code after super returns, so
		// fields that code sets are not yet set in initActionBar.
		initActionBar();
	}

	/**
	 * Sets up the action bar. Runs once from onCreate; subclasses add their title and menus
	 * after calling super.
	 */
	protected void initActionBar() {
		actionBar.setBackgroundColor(ConfigureUtils.getMainColor(moduleConfig));
	}

	/**
	 * Shows view below the action bar.
	 */
	@Override
	public void setContentView(View view) {
		mContentView = view;
		// Height 0 with weight 1 fills what is left under the bar. Each call adds a further child;
		// earlier content stays.
		rootLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	@Override
	public void setContentView(int layoutResID) {
		// rootLayout is passed so the layout's root attributes are read, but not attached; the
		// View overload adds it.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, rootLayout, false));
	}

	/**
	 * Finds the cover layer (coverlayer_layout) of the content.
	 */
	protected void initBaseViews() {
		// Reads the last view given to setContentView, so call it only after that.
		coverLayer = (DDCoverLayer) mContentView.findViewById(R.id.coverlayer_layout);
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

	public void goBack() {
		finish();
	}

	/**
	 * Leaves the screen once a report was sent.
	 */
	protected void goBackFI_SR() {
		finish();
	}

	public void showToast(String msg, int type) {
		CustomToast.showToast(mContext, msg, type);
	}

	public void showToast(int resId, int type) {
		CustomToast.showToast(mContext, resId, type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the request helper to cancel what it holds for this screen once the screen is gone.
		mDataRequestUtil.cancel(this);
	}

	@Override
	public void dynamicAddView(View view, String attrName, String name, int defaultResId) {
		SkinManager.getInstance().addSkinView(view, attrName, name, defaultResId);
	}

	@Override
	public void dynamicAddView(View view, String attrName, int resId) {
		SkinManager.getInstance().addSkinView(view, attrName, resId);
	}
}
