/*
 * Opens the message detail screen with a notice title and type, waits for rows or the no-data
 * text, then taps the clickable spans inside row text. tap picks the span under the sender's name
 * at offset 0 or under the last character. assertHomePageOf expects the next started intent to be
 * the post record screen for a given user_id. The tests cover reply, follow and system notices,
 * and the signed-out case.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Message detail (CommunityMSGDetail), opened by name with noticetitle and noticetype. */
public class CommunityMSGDetailTest extends ListScreenTestBase {

    private Activity notices(String title, String type) throws Exception {
        Bundle b = new Bundle();
        b.putString("noticetitle", title);
        b.putString("noticetype", type);
        Activity a = launch("CommunityMSGDetail", b);
        // Waits for either outcome, so the signed-out case also returns.
        await(() -> !texts(a, R.id.msg_detail_item_title).isEmpty() || texts(a, 0).contains("无相关数据"));
        return a;
    }

    /** Taps row i's text on the sender's name when onName, else on its last character. */
    private static void tap(Activity a, int i, boolean onName) {
        TextView t = row(a, i).findViewById(R.id.msg_detail_item_title);
        // getSpans over [at, at+1) returns the clickable span covering that character, and [0]
        // throws if there is none.
        int at = onName ? 0 : t.length() - 1;
        ((Spanned) t.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(t);
    }

    private void assertHomePageOf(String user) {
        Intent started = nextStarted();
        assertEquals(CommunityPostRecordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(user, started.getBundleExtra("extra").getString("user_id"));
    }

    @Test
    public void replyNoticesOpenTheSendersHomePageAndThePost() throws Exception {
        signIn("2");
        Activity a = notices("回复我的", "1");
        assertTrue(texts(a, 0).contains("回复我的"));
        assertEquals(Arrays.asList("林晓 注意别踩草坪", "青青 好漂亮，周六去", "老周 东门人有点多"),
                texts(a, R.id.msg_detail_item_title));
        // Row 1's sender 青青 opens the home page of user 3.
        tap(a, 1, true);
        assertHomePageOf("3");
        // Tapping the message asks for the post screen by name. Here that gives the toast and
        // starts no activity.
        tap(a, 1, false);
        assertEquals("模块未配置", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void followAndSystemNoticesOpenNoPostAndSystemOnesShowNoName() throws Exception {
        signIn("2");
        Activity follows = notices("关注我的", "6");
        assertEquals(Arrays.asList("老周 关注了你"), texts(follows, R.id.msg_detail_item_title));
        // Tapping a follow notice's text shows no toast, while its name still opens user 4.
        tap(follows, 0, false);
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(follows, 0, true);
        assertHomePageOf("4");

        Activity system = notices("系统通知", "7");
        assertEquals(Arrays.asList("你的帖子《转让几本旧杂志》未通过审核"), texts(system, R.id.msg_detail_item_title));
        // A system notice's text has a span, but tapping it starts nothing and shows no toast.
        tap(system, 0, false);
        assertNull(nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutAsksToSignInAgainAndShowsNoRows() throws Exception {
        // Signed out, the screen toasts that the login has expired and lists no rows.
        Activity a = notices("回复我的", "1");
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(a, R.id.msg_detail_item_title).isEmpty());
    }
}
