/*
 * Drives the reply screen against the test server, using extras for a post id, an optional author
 * name, or a reply id. An empty submit leaves the screen open and silent. A text reply finishes
 * with result 111, sends an update broadcast and appears in the author's notices. A reply to a
 * missing comment closes with the server's error, a cancelled result and no broadcast. A stopped
 * server closes with 发送失败 and a cancelled result.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reply to a post or to a comment, opened from its intent extras (the post page opens it). */
public class CommunityReplyTest extends ServerTestBase {

    @Test
    public void replyToAPost() throws Exception {
        signIn("3");
        Bundle b = new Bundle();
        b.putString("id", "1001");
        b.putString("username", "阿木");
        Activity a = open(CommunityReplyActivity.class, b);
        assertEquals("回复阿木", ((TextView) a.findViewById(R.id.share_title)).getText().toString());
        a.findViewById(R.id.comment_submit_to_layout).performClick();
        // Nothing signals that an empty submit was ignored, so the test waits a fixed 600 ms and
        // then checks that the screen is still open and that no toast was shown.
        long t = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - t > 600);
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.comment_edit_input)).setText("樱花真好看");
        a.findViewById(R.id.comment_submit_to_layout).performClick();
        await(a::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // 111 is the result the screen sets on success. Both failure tests below see
        // RESULT_CANCELED instead.
        assertEquals(111, shadowOf(a).getResultCode());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Earlier broadcasts may be in the list, so only the latest one is checked.
        Intent note = sent.get(sent.size() - 1);
        assertEquals("CommunityNote_Updata", note.getAction());
        assertEquals("success", note.getStringExtra("upload_state"));
        assertTrue(note.getBooleanExtra("isAddComnum", false));
        // Reads user 2's reply notices straight from the server (token 2, type 1). This shows that
        // user 3's reply on post 1001 was stored and reached its author.
        String notices = new String(new URL(server.baseUrl() + "api/bbs_notice_show?noticetype=1&access_token=2")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(notices.contains("樱花真好看"));
    }

    /** A reply to a comment that is gone: the server's ErrorText, no result, the screen closes. */
    @Test
    public void replyToACommentRefused() {
        signIn("3");
        Bundle b = new Bundle();
        b.putString("id", "1001");
        // sendReply with reply_id 0 targets a comment the server refuses. The title then drops the
        // name and reads only 回复.
        b.putBoolean("sendReply", true);
        b.putString("reply_id", "0");
        Activity a = open(CommunityReplyActivity.class, b);
        assertEquals("回复", ((TextView) a.findViewById(R.id.share_title)).getText().toString());
        ((EditText) a.findViewById(R.id.comment_edit_input)).setText("同意");
        a.findViewById(R.id.comment_submit_to_layout).performClick();
        await(a::isFinishing);
        assertEquals("回复不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** The server cannot be reached: 发送失败, and the screen closes. */
    @Test
    public void replyUnreachable() {
        signIn("3");
        Bundle b = new Bundle();
        b.putString("id", "1001");
        Activity a = open(CommunityReplyActivity.class, b);
        // Stopping the server after the screen is open makes only the submit fail, not the
        // screen's setup.
        server.stop();
        ((EditText) a.findViewById(R.id.comment_edit_input)).setText("同意");
        a.findViewById(R.id.comment_submit_to_layout).performClick();
        await(a::isFinishing);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
