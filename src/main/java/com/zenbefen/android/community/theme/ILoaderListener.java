package com.zenbefen.android.community.theme;

/**
 * Callbacks of SkinManager.load: onStart on the calling thread, then onSuccess or onFailed on the
 * main thread.
 */
public interface ILoaderListener {
	void onStart();

	void onSuccess();

	/**
	 * Called when the file is missing or is not a resource package.
	 */
	void onFailed();
}
