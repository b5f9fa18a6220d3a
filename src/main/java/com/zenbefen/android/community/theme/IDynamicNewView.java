package com.zenbefen.android.community.theme;

import android.view.View;

/**
 * A screen that lets views be registered for re-skinning; the screen bases hand each call to
 * SkinManager.addSkinView with the same arguments.
 */
public interface IDynamicNewView {

	/**
	 * Registers a view whose attribute comes from a named asset (or module id), with a drawable
	 * resource to fall back on.
	 */
	void dynamicAddView(View view, String attrName, String name, int defaultResId);

	/**
	 * Registers a view whose attribute comes from an app resource.
	 */
	void dynamicAddView(View view, String attrName, int resId);
}
