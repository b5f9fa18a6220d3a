/*
 * Keeps one wrapper around the private "community_audio" preferences file for each application
 * context, building a new one when a different application asks, and writes single keys through
 * its put methods.
 */
package com.zenbefen.android.community.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 音频控件的播放信息（地址、名称、时长、进度），保存在自己的 SharedPreferences 文件中。
 */
public class AudioSharedPreference {
    private static final String PREFERENCE_NAME = "community_audio";

    /**
     * Cached wrapper, shared across callers and replaced whenever getInstance is called with
     * another application context.
     */
    private static AudioSharedPreference instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private AudioSharedPreference(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per running application (a new application, as in each test, gets a new one).
     */
    public static synchronized AudioSharedPreference getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The != check compares object identity, so a new Application object, as in a fresh test,
        // gets a wrapper opened on its own preferences.
        if (instance == null || instance.appContext != app) {
            instance = new AudioSharedPreference(app);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a failed write
        // is not reported to the caller.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
