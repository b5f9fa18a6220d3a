package com.zenbefen.android.community.constants;

import android.content.Context;

/**
 * Told how a sign-in that was asked for ended.
 */
public abstract class ILoginListener {

    /**
     * Abstract, unlike onLoginCancel, so every listener must handle a successful sign-in.
     */
    public abstract void onLoginSuccess(Context context);

    /**
     * The user closed the sign-in without signing in. Nothing is to be done by default.
     */
    public void onLoginCancel(Context context) {
    }
}
