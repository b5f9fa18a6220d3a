/*
 * Exercises JsonUtil and ValidateHelper both directly and through the report screen, and checks
 * results by the toasts ShadowToast records. The screen test reaches each error message in turn by
 * changing sign-in, the endpoint mapping and the network state. The other two tests feed
 * hand-written JSON and compare returned values or serialized fields.
 */
package com.zenbefen.android.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.bean.UserBean;
import com.zenbefen.android.factory.ServerTestBase;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JsonUtil's beans, lists and member records; ValidateHelper's answers and failure messages. */
public class JsonValidateTest extends ServerTestBase {

    @Test
    public void reportScreenShowsRefusalsAndFailuresThroughValidateHelper() throws Exception {
        // While signed out, opening the screen gives the expired-login message.
        report();
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After signing in, the complaint endpoint is pointed at api/none; the replaced path is
        // kept and put back in finally, so later tests see the original mapping.
        signIn("2");
        String path = ConfigureUtils.api.put("bbs_complain_getComplain", "api/none");
        try {
            report();
            await(() -> "数据错误".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the active network leads to the connection-failure message.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            report();
            await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ConfigureUtils.api.put("bbs_complain_getComplain", path);
        }
    }

    @Test
    public void validDataRules() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty text, an empty array, an empty JSON string and NULL all count as no data, and none
        // of them shows a toast.
        for (String empty : new String[]{"", "[]", "\"\"", "NULL"}) {
            assertFalse(ValidateHelper.isValidData(a, empty));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ValidateHelper.isHogeValidData(a, "{\"ErrorCode\":\"E1\",\"ErrorText\":\"帖子不存在\"}"));
        assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
        // With a null ErrorText, the code itself is shown.
        assertFalse(ValidateHelper.isHogeValidData(a, "{\"ErrorCode\":\"E1\",\"ErrorText\":null}"));
        assertEquals("E1", ShadowToast.getTextOfLatestToast());
        // ErrorCode appearing only as a string value inside an array is not an error, so the count
        // stays at the two error toasts.
        assertTrue(ValidateHelper.isValidData(a, "[{\"title\":\"ErrorCode\"}]"));
        assertEquals(2, ShadowToast.shownToastCount());
        ValidateHelper.showFailureError(a, "");
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // A non-empty message also produces a toast, raising the count to three; only the count is
        // checked.
        ValidateHelper.showFailureError(a, "null");
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void beansListsAndMemberRecords() throws Exception {
        ImageData pic = JsonUtil.getJsonBean("{\"url\":\"u\",\"width\":3}", ImageData.class);
        assertEquals("u", pic.getUrl());
        assertEquals(3, pic.width);
        // Malformed JSON gives null rather than an exception, and the list reader below does the
        // same for text that is not an array.
        assertNull(JsonUtil.getJsonBean("{x", ImageData.class));
        ArrayList<ImageData> pics = JsonUtil.getJsonList("[{\"url\":\"a\"},{\"url\":\"b\"}]", ImageData.class);
        assertEquals("b", pics.get(1).getUrl());
        assertNull(JsonUtil.getJsonList("x", ImageData.class));

        // Members come from the plat array: the extension name and gender replace name and sex,
        // brief moves to extensionTel and is left empty, bind becomes bindPlats, myData becomes
        // myDate, and the avatar URL joins host, dir, filepath and filename.
        ArrayList<UserBean> users = JsonUtil.getSettingList("{\"config\":{},\"plat\":["
                + "{\"member_id\":\"7\",\"name\":\"n\",\"sex\":\"1\",\"brief\":\"8801\","
                + "\"bind\":[{\"type\":\"qq\",\"nick_name\":\"q\"}],\"credit\":{\"credit1\":\"12\",\"credit2\":\"3\"},"
                + "\"avatar\":{\"host\":\"http://h/\",\"dir\":\"d/\",\"filepath\":\"p/\",\"filename\":\"a.png\"},"
                + "\"myData\":[{\"title\":\"积分\",\"total\":\"5\"}],"
                + "\"extension\":{\"gender\":{\"value\":\"男\"},\"name\":{\"value\":\"张三\"}}},"
                + "{\"member_id\":\"8\",\"bind\":\"x\",\"avatar\":{\"host\":null,\"filename\":\"b.png\"}}]}");
        String u = fields(users.get(0));
        for (String part : new String[]{"\"member_id\":\"7\"", "\"name\":\"张三\"", "\"sex\":\"男\"", "\"brief\":\"\"",
                "\"extensionTel\":\"8801\"", "\"bindPlats\":[{", "\"type\":\"qq\"", "\"credit1\":\"12\"", "\"credit2\":\"3\"",
                "\"avatar\":\"http://h/d/p/a.png\"", "\"myDate\":[{", "\"title\":\"积分\"", "\"total\":\"5\""}) {
            assertTrue(part + " in " + u, u.contains(part));
        }
        // A malformed section drops only itself; a "null" host gives no avatar.
        u = fields(users.get(1));
        assertTrue(u.contains("\"member_id\":\"8\"") && !u.contains("avatar") && !u.contains("bindPlats"));
        // Text with no plat array gives an empty list, but a plat array without config is rejected
        // with JSONException.
        assertEquals(0, JsonUtil.getSettingList("{\"config\":{}}").size());
        assertThrows(JSONException.class, () -> JsonUtil.getSettingList("{\"plat\":[]}"));

        // The top-level name and screen_name fill the sina fields, and the nick and openid under
        // data fill the tencent ones; unset fields come out as empty strings.
        UserBean other = JsonUtil.getSettingBean("{\"name\":\"w\",\"screen_name\":\"sn\",\"data\":{\"nick\":\"tn\",\"openid\":\"o\"}}");
        assertEquals("{\"name\":\"\",\"sina_avatar_url\":\"\",\"sina_name\":\"w\",\"sina_screen_name\":\"sn\","
                + "\"tencent_head\":\"\",\"tencent_nick\":\"tn\",\"tencent_openid\":\"o\"}", fields(other));
    }

    private void report() {
        // Opens the screen the way the app routes to it and builds the started activity from that
        // intent, so the screen runs its own request.
        Go2Util.goTo(app, CommunityCommonUtil.join("CommunityReport"), "", "", new Bundle());
        Intent i = nextStarted();
        Robolectric.buildActivity(com.zenbefen.android.factory.CommunityReportActivity.class, i).setup();
    }

    /** The bean's fields as JSON (the beans keep setters only). */
    private static String fields(Object bean) {
        return JSON.toJSONString(bean, new SerializeConfig(true));
    }
}
