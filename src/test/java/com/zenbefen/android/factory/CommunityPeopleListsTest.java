/*
 * Opens the following and fans screens with a user_id, or with the liker flags, and checks the
 * names, the follow-button labels and what each row's right-hand toggle does. people waits until
 * at least one name row appears, so callers must expect a non-empty list. tapRightEnd sends real
 * touch events near the window's right edge, so the row's own click handling decides what opens.
 * The tests cover the signed-in user's lists, the offline case, and the toggle-free likers and
 * other users' fans.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following (CommunityMyAttention) and fans (CommunityMyFans), opened by name with user_id. */
public class CommunityPeopleListsTest extends ListScreenTestBase {

    private Activity people(String name, Bundle bundle) throws Exception {
        Activity a = launch(name, bundle);
        await(() -> !texts(a, R.id.fans_item_name_tv).isEmpty());
        return a;
    }

    private static Bundle user(String id) {
        Bundle b = new Bundle();
        b.putString("user_id", id);
        return b;
    }

    @Test
    public void followingToggleUnfollowsAndReloadsButNotOffline() throws Exception {
        signIn("1");
        Activity a = people("CommunityMyAttention", user("1"));
        assertTrue(texts(a, 0).contains("关注的人"));
        assertEquals(Arrays.asList("阿木", "青青"), texts(a, R.id.fans_item_name_tv));
        assertEquals(Arrays.asList("已关注", "已关注"), texts(a, R.id.fans_item_added_attention_tv));

        // The toggle on row 0 unfollows 阿木 and reloads, leaving only 青青.
        row(a, 0).findViewById(R.id.fans_item_right_ll).performClick();
        await(() -> texts(a, R.id.fans_item_name_tv).equals(Arrays.asList("青青")));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the screen treat the device as offline. The
        // toggle then only toasts, and the server still lists 青青 as followed.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(a, 0).findViewById(R.id.fans_item_right_ll).performClick();
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(api("bbs_care_cares", "user_id=1").contains("青青"));
    }

    @Test
    public void fansToggleFollowsOrUnfollowsByRowState() throws Exception {
        signIn("2");
        Activity a = people("CommunityMyFans", user("2"));
        assertTrue(texts(a, 0).contains("我的粉丝"));
        assertEquals(Arrays.asList("林晓", "青青", "老周"), texts(a, R.id.fans_item_name_tv));
        assertEquals(Arrays.asList("已关注", "已关注", "关注"), texts(a, R.id.fans_item_added_attention_tv));

        // Each toggle acts on its own row's state: 老周 (关注) becomes followed, and 林晓 (已关注) becomes
        // unfollowed.
        row(a, 2).findViewById(R.id.fans_item_right_ll).performClick();
        await(() -> texts(a, R.id.fans_item_added_attention_tv).equals(Arrays.asList("已关注", "已关注", "已关注")));
        row(a, 0).findViewById(R.id.fans_item_right_ll).performClick();
        await(() -> texts(a, R.id.fans_item_added_attention_tv).equals(Arrays.asList("关注", "已关注", "已关注")));
    }

    @Test
    public void likersAndAnotherUsersFansShowNoToggle() throws Exception {
        signIn("1");
        Bundle liked = new Bundle();
        // isfromNoteDe with post 1001 turns the following screen into that post's likers, titled
        // 赞过的人, with no toggle labels.
        liked.putBoolean("isfromNoteDe", true);
        liked.putString("id", "1001");
        Activity likers = people("CommunityMyAttention", liked);
        assertTrue(texts(likers, 0).contains("赞过的人"));
        assertEquals(Arrays.asList("林晓", "青青", "老周"), texts(likers, R.id.fans_item_name_tv));
        assertTrue(texts(likers, R.id.fans_item_added_attention_tv).isEmpty());
        // Tapping row 1's right end opens user 3's home page.
        tapRightEnd(likers, 1);
        assertEquals("3", nextStarted().getBundleExtra("extra").getString("user_id"));

        // User 2's fans seen as user 1 are titled 他的粉丝 and have no toggle.
        Activity fans = people("CommunityMyFans", user("2"));
        assertTrue(texts(fans, 0).contains("他的粉丝"));
        assertEquals(Arrays.asList("林晓", "青青", "老周"), texts(fans, R.id.fans_item_name_tv));
        assertTrue(texts(fans, R.id.fans_item_added_attention_tv).isEmpty());
        tapRightEnd(fans, 2);
        assertEquals("4", nextStarted().getBundleExtra("extra").getString("user_id"));
    }

    /** Taps row i at the right end of the screen, as a finger would: the row spans the list. */
    private static void tapRightEnd(Activity a, int i) {
        View root = a.getWindow().getDecorView();
        int[] at = new int[2];
        row(a, i).getLocationInWindow(at);
        // x is two pixels inside the window's right edge, and y is the row's vertical centre. For
        // a row at window y 300 with height 100, y is 350.
        float x = root.getWidth() - 2, y = at[1] + row(a, i).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, so the pair acts as a tap. The main looper then
        // runs the click it posted.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
