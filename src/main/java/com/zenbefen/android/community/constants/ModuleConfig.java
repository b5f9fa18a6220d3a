package com.zenbefen.android.community.constants;

/**
 * Colours of the module settings: the page background and the main (theme) colour.
 */
public class ModuleConfig {
    public ModuleColor uiBg;
    /**
     * When null, ConfigureUtils.getMainColor falls back to its built-in colour.
     */
    public ModuleColor mainColor;
}
