package com.zenbefen.android.community.base;

/**
 * Marks a tab page of the module that answers the back button of its action bar itself
 * (through the base's onMenuClick / goBack).
 */
public interface ModuleBackEvent {
}
