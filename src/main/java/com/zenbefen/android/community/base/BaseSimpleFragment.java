package com.zenbefen.android.community.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.zenbefen.android.community.util.DataRequestUtil;

/**
 * Base of the module's fragments: the hosting activity as context and the request helper, both
 * set when the fragment is attached.
 */
public class BaseSimpleFragment extends Fragment {
	protected Context mContext;
	protected Activity mActivity;
	protected DataRequestUtil mDataRequestUtil;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity;
		mDataRequestUtil = DataRequestUtil.getInstance(activity);
	}

	/**
	 * The hosting activity (this support library's Fragment has no getContext()).
	 */
	public Context getContext() {
		// Null while the fragment is not attached.
		return getActivity();
	}
}
