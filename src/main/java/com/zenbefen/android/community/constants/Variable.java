package com.zenbefen.android.community.constants;

/**
 * Process-wide values of the community module: the signed-in user, the screen metrics set by
 * CommunityInitUtils, the location and a few switches.
 */
public class Variable {
    /** Access token of the signed-in user; null while signed out. */
    public static String SETTING_USER_TOKEN = null;
    /** Id of the signed-in user; null while signed out. */
    public static String SETTING_USER_ID = null;

    /** Screen width in pixels. */
    public static int WIDTH = 320;
    /** Screen density (pixels per dp). */
    public static float DESITY = 1.0f;

    public static boolean IS_DEBUG = false;

    /** Last known position, empty when unknown. */
    public static String LAT = "";
    /**
     * LAT and LNG are texts; test for empty rather than null, since empty is the default.
     */
    public static String LNG = "";

    /** When false, a list shown again refreshes itself once its data is older than NEWS_CHECKREFRESH_TIME. */
    public static boolean NEWS_CAN_CHECKREFRESH = false;
    /** Age in milliseconds after which a shown list refreshes itself (10 minutes). */
    public static long NEWS_CHECKREFRESH_TIME = 10 * 60 * 1000L;
}
