package com.zenbefen.android.community.constants;

/**
 * One tab of the bottom bar: its title and its normal and selected icons.
 */
public class CommunityModuleTab {
    public String titleText;
    /**
     * Both icons hold drawable resource names, as ModuleIcon describes.
     */
    public ModuleIcon moduleIcon;
    public ModuleIcon modulePreIcon;
}
