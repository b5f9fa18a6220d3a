/*
 * Tests the post-record screen, opened by name with a post type and a user id, against the test
 * server. The signed-in user's own posts show audit toasts when their rows are tapped, and the
 * title popup switches between the posts list and the replies list. record builds the extras and
 * returns only once the first titles are shown. pick clicks the title's parent to open the popup,
 * then taps an entry inside the latest popup window.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post record (CommunityPostRecord), opened by name with get_post_type and user_id. */
public class CommunityPostRecordTest extends ListScreenTestBase {
    /**
     * Titles expected on user 2's replies list, in display order. Both tests compare whole lists
     * against it, so the order matters.
     */
    private static final List<String> REPLIED_BY_2 = Arrays.asList("有人知道快递柜什么时候修好吗",
            "周末在家做了红烧肉，分享做法", "西山步道一日徒步", "本月共读书目投票");

    private Activity record(String type, String user) throws Exception {
        Bundle b = new Bundle();
        b.putString("get_post_type", type);
        b.putString("user_id", user);
        Activity a = launch("CommunityPostRecord", b);
        // Rows arrive asynchronously, so returning only after a title appears keeps the callers'
        // index-based checks from reading an empty list.
        await(() -> !texts(a, R.id.record_item_title).isEmpty());
        return a;
    }

    /** Picks entry of the title popup. */
    private void pick(Activity a, String title, String entry) {
        // The click goes to the title's parent rather than to the text itself, because the parent
        // is the view the test clicks to open the popup.
        View titleView = find(a.getWindow().getDecorView(), title);
        ((View) titleView.getParent()).performClick();
        // Only the most recently shown popup is read, so this must follow the click that opened
        // it.
        View list = shadowOf(app).getLatestPopupWindow().getContentView();
        find(list, entry).performClick();
    }

    @Test
    public void ownPostsShowAuditStatesAndTheTitlePopupSwitchesToReplies() throws Exception {
        // Type 0 with the signed-in user's own id lists that user's posts, so the header reads
        // 我的发帖.
        signIn("2");
        Activity a = record("0", "2");
        assertTrue(texts(a, 0).contains("我的发帖"));
        List<String> titles = texts(a, R.id.record_item_title);
        assertEquals("楼下总有车乱停怎么办", titles.get(0));
        assertEquals("转让几本旧杂志", titles.get(3));

        // Row 0 is still under audit and row 3 was refused, so each tap only toasts. Row 1 is an
        // ordinary post, but opening it reports 模块未配置 and starts no screen.
        row(a, 0).performClick();
        assertEquals("该帖正在审核中，请耐心等候", ShadowToast.getTextOfLatestToast());
        row(a, 3).performClick();
        assertEquals("该帖未通过审核", ShadowToast.getTextOfLatestToast());
        row(a, 1).performClick();
        assertEquals("模块未配置", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        pick(a, "我的发帖", "我的回帖");
        // The test waits for the whole replies list, not just any change, so titles from the old
        // list cannot satisfy the check.
        await(() -> texts(a, R.id.record_item_title).equals(REPLIED_BY_2));
    }

    @Test
    public void anotherUsersRecordOpensOnTheRepliesTab() throws Exception {
        // Signed in as user 1 while viewing user 2 with type 1, the header uses 他的 and the replies
        // list is shown first.
        signIn("1");
        Activity a = record("1", "2");
        assertEquals(REPLIED_BY_2, texts(a, R.id.record_item_title));
        pick(a, "他的回帖", "他的发帖");
        await(() -> texts(a, R.id.record_item_title).get(0).equals("小区东门的樱花开了，周末去看看"));
    }
}
