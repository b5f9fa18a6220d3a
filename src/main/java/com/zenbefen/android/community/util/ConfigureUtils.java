package com.zenbefen.android.community.util;

import android.content.res.ColorStateList;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenbefen.android.community.constants.CommunityConfig;
import com.zenbefen.android.community.constants.ModuleConfig;
import com.zenbefen.android.community.constants.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * The module settings (filled by CommunityInitUtils) and what is read from them: API URLs and
 * theme colours.
 */
public class ConfigureUtils {
    /**
     * Grey of unselected tab titles.
     */
    private static final int TAB_TEXT_COLOR = 0xFF999999;
    /** The main colour of colors.xml (community_main). */
    private static final int MAIN_COLOR = 0xFFFF6A3C;

    /**
     * Null until CommunityInitUtils fills it; getMainColor copes with null.
     */
    public static ModuleConfig moduleConfig;
    public static CommunityConfig communityConfig;
    /** Server address, ending with "/". */
    public static String apiHost;
    /** API key -> path on the server. */
    public static Map<String, String> api;

    /**
     * host + path of the key + "?access_token=" + the user's token ("" when signed out).
     */
    public static String getUrl(String key) {
        String token = Variable.SETTING_USER_TOKEN;
        return apiHost + api.get(key) + "?access_token=" + (token != null ? token : "");
    }

    /**
     * getUrl(key) followed by "&k=v" for each entry of params.
     */
    public static String getUrl(String key, HashMap<String, String> params) {
        StringBuilder url = new StringBuilder(getUrl(key));
        // Pairs are appended as given, so values must already be fit for a URL; e.g. {page=2} adds
        // "&page=2". Their order follows HashMap iteration and is not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return url.toString();
    }

    /**
     * The main colour of config, or of the module settings when config is null, or MAIN_COLOR
     * when neither sets one.
     */
    public static int getMainColor(ModuleConfig config) {
        ModuleConfig set = config != null ? config : moduleConfig;
        // A config without mainColor falls back to MAIN_COLOR, not to the module settings.
        return set != null && set.mainColor != null ? set.mainColor.getColor() : MAIN_COLOR;
    }

    /**
     * Colour of buttons and of the frame of a chosen item: the main colour.
     */
    public static int getButtonBg(ModuleConfig config) {
        return getMainColor(config);
    }

    /**
     * Text colours of a tab strip: the main colour on the selected (or checked) tab, grey on the
     * others.
     */
    public static ColorStateList getTabTextColor(ModuleConfig config) {
        int main = getMainColor(config);
        // The first matching state set wins and the empty set matches every state, so it must stay
        // last.
        int[][] states = {{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}};
        int[] colors = {main, main, TAB_TEXT_COLOR};
        return new ColorStateList(states, colors);
    }

    /**
     * The entries of a flat JSON object as texts; null when json is empty.
     */
    public static Map<String, String> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        // JSON.parseObject throws on text that is not an object; nested objects and arrays are
        // kept as their JSON text.
        for (Map.Entry<String, Object> entry : JSON.parseObject(json).entrySet()) {
            map.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
        }
        return map;
    }

    /**
     * The value of key in map, or def when the map is null or the value empty.
     */
    public static String getMultiValue(Map<String, String> map, String key, String def) {
        if (map == null) {
            return def;
        }
        String value = map.get(key);
        // An empty value counts as missing, e.g. {"a":""} with def "x" gives "x".
        return TextUtils.isEmpty(value) ? def : value;
    }
}
