package com.zenbefen.android.community.constants;

/**
 * An icon of the module settings: the name of a drawable resource.
 */
public class ModuleIcon {
    /**
     * A resource name, not an id; it must be looked up by name.
     */
    public String drawable;
}
