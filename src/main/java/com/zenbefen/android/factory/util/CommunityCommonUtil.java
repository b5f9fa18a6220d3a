package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.ImageLoaderUtil;

import java.util.HashMap;

/**
 * Helpers shared by the community screens: screen names, picture loading and user home pages.
 */
public class CommunityCommonUtil {

    /**
     * Full activity class name of a screen of this module, e.g. "CommunitySearch".
     */
    public static String join(String name) {
        return Go2Util.getActivityName(name);
    }

    /**
     * Shows defaultResId (when not 0) and then loads the picture at w x h. A null picture or an
     * empty URL leaves just the placeholder (and drops a load still pending for a recycled view).
     */
    public static void loadImage(Context context, ImageData imageData, ImageView imageView, int w, int h, int defaultResId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (imageData != null) {
            map.put(ImageLoaderUtil.IMAGE_URL, imageData.getUrl());
        }
        // Size as "w,h", e.g. "86,86".
        map.put(ImageLoaderUtil.WIDTH_HEIGHT, w + "," + h);
        if (defaultResId != 0) {
            map.put(ImageLoaderUtil.PLEASE_HOLDER, defaultResId);
        }
        ImageLoaderUtil.loadingImg(context, imageView, map, null);
    }

    /**
     * A user's home page is the posts tab ("get_post_type" "0") of the user's post record; bundle
     * holds "user_id".
     */
    public static void goToHomePage(Context context, Bundle bundle) {
        // Adds to the caller's bundle and overwrites any earlier "get_post_type".
        bundle.putString("get_post_type", "0");
        Go2Util.goTo(context, join("CommunityPostRecord"), "", "", bundle);
    }
}
