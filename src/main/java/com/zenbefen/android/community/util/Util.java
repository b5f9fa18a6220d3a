package com.zenbefen.android.community.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dingdone.base.context.DDApplication;
import com.dingdone.base.db.DDSqlite;
import com.zenbefen.android.community.bean.DBListBean;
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

    /**
     * dp to pixels with the app's density.
     */
    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * DDApplication.getApp().getResources().getDisplayMetrics().density + 0.5f);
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
        // The float divisor avoids integer truncation. With WIDTH 1080, size 15 gives 15 * 1080 /
        // 320 = 50.625, which rounds to 51.
        return Math.round(size * Variable.WIDTH / 320f);
    }

    /**
     * Sets the visibility of view, if there is a view.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isConnected() {
        // Uses the application context, so no Activity is needed. getActiveNetworkInfo is null
        // with no network.
        NetworkInfo info = connectivity(DDApplication.getApp()).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the connected network is a Wi-Fi one.
     */
    public static boolean isWifiActive(Context context) {
        NetworkInfo info = connectivity(context.getApplicationContext()).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether s is null, empty or the text "null".
     */
    public static boolean isEmpty(String s) {
        // trim runs only on a non-empty s. " NULL " counts as empty, but "   " does not, since it
        // trims to "".
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * Closes the soft keyboard shown for the window of view.
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Caches data under key in the table of cls (DBListBean or DBDetailBean), replacing what was
     * cached under that key, with the current time as save_time.
     */
    public static void save(DDSqlite fdb, Class<?> cls, String data, String key) {
        // Deleting first leaves at most one row per key written here. A failure after the delete
        // leaves no row for key.
        fdb.deleteByWhere(cls, "url=?", key);
        try {
            // cls must be DBListBean or a subclass with a no-argument constructor. Any other class
            // throws ClassCastException, which is not caught here.
            DBListBean bean = (DBListBean) cls.newInstance();
            bean.setUrl(key);
            bean.setData(data);
            bean.setSave_time(String.valueOf(System.currentTimeMillis()));
            fdb.save(bean);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What is cached under key in the table of cls, or null.
     */
    public static Object find(DDSqlite fdb, Class<?> cls, String key) {
        List<?> rows = fdb.findAllByWhere(cls, "url=?", key);
        // With several rows for the key, the last one found is returned.
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /**
     * url asking the image server for a picture of w x h pixels.
     */
    public static String getImageUrlByWidthHeight(String url, int w, int h) {
        // "a.jpg" gives "a.jpg?width=100&height=80"; "a.jpg?x=1" gives
        // "a.jpg?x=1&width=100&height=80". Existing width or height parameters are not replaced.
        return url + (url.contains("?") ? "&" : "?") + "width=" + w + "&height=" + h;
    }

    /**
     * The picture decoded from in, or null.
     */
    public static Bitmap getBitMapFromInputStream(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    /**
     * Keeps the signed-in user (as JSON) in the app's preferences.
     */
    public static void saveUserInfo(UserBean user) {
        SharedPreferences prefs = DDApplication.getApp().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // apply writes to disk later, but reads through these preferences see the new value at
        // once.
        prefs.edit().putString(USER_INFO_KEY, JsonUtil.getJsonFromObject(user)).apply();
    }
}
