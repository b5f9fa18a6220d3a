// Stand-in for the host app framework's member store: who is signed in (kept in memory only).
package com.dingdone.baseui.user;

import android.text.TextUtils;

/**
 * The signed-in member of the host, set by the sign-in dialog of DDController.
 */
public class DDMemberManager {

    private static String memberId;

    public static boolean isLogin() {
        return !TextUtils.isEmpty(memberId);
    }

    /** The member id, or null when nobody is signed in. */
    public static String getMemberId() {
        return memberId;
    }

    /** Records the signed-in member; null signs out. */
    public static void setMemberId(String id) {
        memberId = id;
    }
}
