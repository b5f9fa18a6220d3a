/*
 * Keeps one store of string settings in a private SharedPreferences file; callers obtain it
 * through getInstance, which rebuilds it when the application context changes, then read with get
 * and write with put.
 */
package com.zenbefen.android.community.constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放相关的简单键值设置（节目名、台名、图标等），保存在一个 SharedPreferences 文件中。
 */
public class SharedPreferenceService {
    private static final String PREFERENCE_NAME = "community_play_settings";

    private static SharedPreferenceService instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private SharedPreferenceService(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per running application (a new application, as in each test, gets a new one).
     */
    public static synchronized SharedPreferenceService getInstance(Context context) {
        // The application context is used and kept, so the static instance holds no reference to
        // the caller's activity.
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new SharedPreferenceService(app);
        }
        return instance;
    }

    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background; a following get sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
