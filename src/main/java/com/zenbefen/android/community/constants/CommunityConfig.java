package com.zenbefen.android.community.constants;

/**
 * The community part of the module settings: its bottom tab bar.
 */
public class CommunityConfig {
    /**
     * Left null unless the module settings define a tab bar.
     */
    public CommunityModuleTabBar tabBar;
}
