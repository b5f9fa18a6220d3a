package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dingdone.commons.config.DDModule;
import com.zenbefen.android.community.constants.CommunityConfig;
import com.zenbefen.android.community.constants.ModuleConfig;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a module's settings (assets/module_&lt;id&gt;.json) into ConfigureUtils and the screen
 * size into Variable.
 */
public class CommunityInitUtils {
    /** Id of the module whose settings ConfigureUtils holds. */
    private static String loadedModuleId;

    /**
     * Settings are read once per module id, so a second call for the same module keeps what was
     * set since (e.g. an API host pointed elsewhere).
     */
    public static void init(Context context, DDModule module) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Variable.WIDTH = dm.widthPixels;
        Variable.DESITY = dm.density;

        String id = module.id;
        if (TextUtils.equals(id, loadedModuleId)) {
            return;
        }
        String json = readAsset(context, "module_" + id + ".json");
        JSONObject settings = JSON.parseObject(json);
        ConfigureUtils.moduleConfig = JSON.parseObject(json, ModuleConfig.class);
        ConfigureUtils.communityConfig = JSON.parseObject(json, CommunityConfig.class);
        ConfigureUtils.apiHost = settings.getString("apiHost");
        Map<String, String> api = new LinkedHashMap<String, String>();
        JSONObject paths = settings.getJSONObject("api");
        for (String key : paths.keySet()) {
            api.put(key, paths.getString(key));
        }
        ConfigureUtils.api = api;
        loadedModuleId = id;
    }

    private static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("模块配置缺失: " + name, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
