package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
        if (imageView == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (imageData != null && !TextUtils.isEmpty(imageData.getUrl())) {
            map.put(ImageLoaderUtil.IMAGE_URL, imageData.getUrl());
        }
        map.put(ImageLoaderUtil.WIDTH_HEIGHT, w + "," + h);
        if (defaultResId != 0) {
            map.put(ImageLoaderUtil.PLEASE_HOLDER, defaultResId);
        }
        ImageLoaderUtil.loadingImg(context, imageView, map, null);
    }

    /**
     * A user's home page is the user's post record; bundle holds "user_id" (and may choose the tab
     * with "get_post_type", posts "0" by default).
     */
    public static void goToHomePage(Context context, Bundle bundle) {
        Bundle extra = bundle == null ? new Bundle() : new Bundle(bundle);
        if (TextUtils.isEmpty(extra.getString("get_post_type"))) {
            extra.putString("get_post_type", "0");
        }
        Go2Util.goTo(context, join("CommunityPostRecord"), "", "", extra);
    }
}
