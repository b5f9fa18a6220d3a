// Stand-in for the host app framework's shared constants.
package com.dingdone.commons.constants;

/**
 * Constants shared between the host and its modules.
 */
public class DDConstants {

    /** Broadcast sent after the member signed in (see DDController.goToLogin). */
    public static final String ACTION_USER_INFO = "host.action.USER_INFO";
}
