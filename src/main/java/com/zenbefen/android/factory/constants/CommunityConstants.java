package com.zenbefen.android.factory.constants;

/**
 * Community-wide flags that the community page clears when it is destroyed.
 */
public class CommunityConstants {
    /**
     * Static and mutable: values live until the community page resets them on destroy.
     */
    public static String CAN_DELETE_MY_POST = "";
    public static String CAN_DELETE_MY_COMMENT = "";
    public static String SHARE_NOTICE = "";
}
