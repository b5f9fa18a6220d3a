package com.zenbefen.android.community.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dingdone.base.context.DDApplication;
import com.dingdone.base.db.DDSqlite;
import com.zenbefen.android.community.bean.UserBean;
import com.zenbefen.android.community.constants.Variable;

import java.io.InputStream;
import java.util.List;

/**
 * Small helpers of the module: sizes, visibility, network state, the answer cache and the
 * stored user.
 */
public class Util {
    /** SharedPreferences file and key under which the signed-in user is kept. */
    public static final String USER_PREFS = "community_user";
    public static final String USER_INFO_KEY = "user_info";

    private static float density() {
        Context app = DDApplication.getApp();
        Resources res = app != null ? app.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    /**
     * dp to pixels with the app's density.
     */
    public static int dip2px(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    /**
     * dp to pixels with the app's density.
     */
    public static int toDip(int dp) {
        return dip2px(dp);
    }

    /**
     * A size of a 320-wide design scaled to the screen width (Variable.WIDTH).
     */
    public static int parseSize320(int size) {
        return Math.round(size * Variable.WIDTH / 320f);
    }

    /**
     * Sets the visibility of view, if there is a view.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    private static ConnectivityManager connectivity(Context context) {
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = connectivity(DDApplication.getApp());
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the connected network is a Wi-Fi one.
     */
    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = connectivity(context != null ? context.getApplicationContext() : null);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether s is null, empty or the text "null".
     */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * Closes the soft keyboard shown for the window of view.
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Caches data under key in the table of cls (DBListBean or DBDetailBean), replacing what was
     * cached under that key, with the current time as save_time.
     */
    public static void save(DDSqlite fdb, Class<?> cls, String data, String key) {
        if (fdb == null || key == null) {
            return;
        }
        try {
            fdb.deleteByWhere(cls, "url=?", key);
            Object bean = cls.newInstance();
            cls.getMethod("setUrl", String.class).invoke(bean, key);
            cls.getMethod("setData", String.class).invoke(bean, data);
            cls.getMethod("setSave_time", String.class).invoke(bean, String.valueOf(System.currentTimeMillis()));
            fdb.save(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * What is cached under key in the table of cls, or null.
     */
    public static Object find(DDSqlite fdb, Class<?> cls, String key) {
        if (fdb == null || key == null) {
            return null;
        }
        try {
            List<?> rows = fdb.findAllByWhere(cls, "url=?", key);
            return rows == null || rows.isEmpty() ? null : rows.get(rows.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * url asking the image server for a picture of w x h pixels.
     */
    public static String getImageUrlByWidthHeight(String url, int w, int h) {
        if (TextUtils.isEmpty(url) || w <= 0 || h <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "width=" + w + "&height=" + h;
    }

    /**
     * The picture decoded from in, or null.
     */
    public static Bitmap getBitMapFromInputStream(InputStream in) {
        if (in == null) {
            return null;
        }
        return BitmapFactory.decodeStream(in);
    }

    /**
     * Keeps the signed-in user (as JSON) in the app's preferences.
     */
    public static void saveUserInfo(UserBean user) {
        Context app = DDApplication.getApp();
        if (app == null || user == null) {
            return;
        }
        SharedPreferences prefs = app.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(USER_INFO_KEY, JsonUtil.getJsonFromObject(user)).apply();
    }
}
