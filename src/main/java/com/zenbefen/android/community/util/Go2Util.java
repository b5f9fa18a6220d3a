package com.zenbefen.android.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbefen.android.factory.views.CustomToast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the module's screens by name: "CommunityX" is the activity
 * com.zenbefen.android.factory.CommunityXActivity, started with the caller's bundle as the
 * intent extra "extra".
 */
public class Go2Util {
    public static final String ACTIVITY_PACKAGE = "com.zenbefen.android.factory.";
    public static final String EXTRA = "extra";
    private static final String NOT_CONFIGURED = "模块未配置";

    /**
     * The class name of the screen called shortName.
     */
    public static String getActivityName(String shortName) {
        // e.g. "CommunityDetail" gives com.zenbefen.android.factory.CommunityDetailActivity.
        return ACTIVITY_PACKAGE + shortName + "Activity";
    }

    /**
     * Starts the activity className with bundle as extra "extra". When there is no such activity
     * nothing starts and the toast "模块未配置" shows.
     */
    public static void goTo(Context context, String className, String title, String sign, Bundle bundle) {
        Intent intent = buildIntent(context, className, bundle);
        if (intent == null) {
            return;
        }
        // Starting an activity from a non-activity context needs a new task, else Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * goTo for the screen called shortName.
     */
    public static void startDetailActivity(Context context, String shortName, String sign, Bundle bundle) {
        goTo(context, getActivityName(shortName), "", sign, bundle);
    }

    /**
     * Starts the screen called shortName for a result (with requestCode).
     */
    public static void startDetailActivityForResult(Context context, String title, String shortName, String sign,
            Bundle bundle, int requestCode) {
        Intent intent = buildIntent(context, getActivityName(shortName), bundle);
        // context must be an Activity here; any other context throws ClassCastException.
        if (intent != null) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    private static Intent buildIntent(Context context, String className, Bundle bundle) {
        Class<?> cls = ReflectUtil.getClass(className);
        if (cls == null) {
            // The toast is the only sign of a missing screen; callers just see nothing start.
            CustomToast.showToast(context, NOT_CONFIGURED, 100);
            return null;
        }
        return new Intent(context, cls).putExtra(EXTRA, bundle);
    }

    /**
     * The pairs of a query text such as "a=1&b=2", in order; values are URL-decoded.
     */
    public static Map<String, String> parseParams(String params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Empty pieces, as from "a=1&&b=2" or a trailing "&", are skipped.
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Only the first "=" splits, so "a=b=c" gives a -> "b=c"; a pair without "=" has value
            // "".
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                // Keys are not decoded; "+" in a value becomes a space, and a malformed escape
                // such as "%zz" keeps the raw text.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // keep the raw value
            }
            // A repeated key keeps its last value but its first position.
            map.put(key, value);
        }
        return map;
    }
}
