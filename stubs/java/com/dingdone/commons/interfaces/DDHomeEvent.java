// Stand-in for the host app framework's home-screen events, which a module's main screen receives.
package com.dingdone.commons.interfaces;

import com.dingdone.commons.config.DDModule;

/**
 * Events the host home sends to the screen that shows a module.
 */
public interface DDHomeEvent {

    /** The host switched to another module. */
    void switchModule(DDModule module);

    /** The left button of the host header was clicked. */
    void moduleLeftClick();

    /** The right button of the host header was clicked. */
    void moduleRightClick();
}
