package com.zenbefen.android.community.constants;

/**
 * The bottom tab bar of the module: its four tabs, text colours and text size.
 */
public class CommunityModuleTabBar {
    public CommunityModuleTab home;
    public CommunityModuleTab section;
    public CommunityModuleTab message;
    public CommunityModuleTab uCenter;
    public ModuleColor textNorColor;
    public ModuleColor textCurColor;
    /**
     * Size of the tab titles; 0 when the settings leave it unset.
     */
    public int textSize;
}
