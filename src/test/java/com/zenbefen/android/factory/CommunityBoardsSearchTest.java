/*
 * Drives the community screens under Robolectric against the base class's test server. Each test
 * opens a screen by its registered name through Go2Util, then builds the activity from the intent
 * that call started. It checks the results by reading the screen's private list layout, adapter
 * rows, cover message and views through reflection. The helpers share one path: list finds the
 * ListViewLayout, titles maps its adapter rows to getTitle, cover reads the empty or error
 * message, and pullLoad tells whether another page can load. Tests that change shared static
 * configuration put it back in finally, and some hold the server's state lock to check cached
 * content.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dingdone.baseui.widget.DDCoverLayer;
import com.zenbefen.android.community.constants.DataListAdapter;
import com.zenbefen.android.community.constants.ModuleConfig;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.views.CommunityItemViewAdapter;
import com.zenbefen.android.factory.views.ListViewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post lists, board detail, followed/recommended and managed boards, and search. */
public class CommunityBoardsSearchTest extends ServerTestBase {

    /** Opens screen name as Go2Util does, with the bundle. */
    ActivityController<? extends Activity> byName(String name, Bundle bundle) throws Exception {
        // Go2Util.goTo only fires an intent. nextStarted picks it up, and the class named in its
        // component is built with that same intent. setup() then runs the create, start and resume
        // steps, so the screen begins loading before the caller sees it.
        Go2Util.goTo(app, CommunityCommonUtil.join(name), "", "", bundle);
        Intent intent = nextStarted();
        // asSubclass throws ClassCastException if the named component is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    /**
     * One-entry bundle for screens that read a single string extra, such as id or user_id.
     */
    static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    static ListViewLayout list(Activity a) {
        // Every screen used here must keep its list in a private field named listViewLayout, or
        // the reflective read throws.
        return ReflectionHelpers.getField(a, "listViewLayout");
    }

    /** The titles of the list's rows (posts or boards). */
    static List<String> titles(Activity a) {
        DataListAdapter adapter = list(a).getAdapter();
        // The two adapter kinds keep their rows under different field names:
        // CommunityItemViewAdapter in list, other DataListAdapters in items. Each row is asked for
        // getTitle reflectively, so rows of any bean type work as long as they have that method.
        List<?> rows = ReflectionHelpers.getField(adapter, adapter instanceof CommunityItemViewAdapter ? "list" : "items");
        List<String> out = new ArrayList<>();
        for (Object row : rows) {
            out.add(ReflectionHelpers.callInstanceMethod(row, "getTitle"));
        }
        return out;
    }

    /** The message the list's cover shows ("" when none). */
    static String cover(Activity a) {
        DDCoverLayer cover = ReflectionHelpers.getField(list(a), "coverLayer");
        TextView message = ReflectionHelpers.getField(cover, "messageView");
        // Returns "" unless both the cover layer and its message view are shown, so a hidden cover
        // that still holds old text counts as no message.
        return cover.isShown() && message.isShown() ? message.getText().toString() : "";
    }

    static boolean pullLoad(Activity a) {
        // mEnablePullLoad on the inner list view is true while another page can be loaded. The
        // paging test sees it true after 15 rows and false after 20.
        return ReflectionHelpers.getField(list(a).getListView(), "mEnablePullLoad");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The part of row i's view textId that is marked red. */
    static String red(Activity a, int i, int textId) {
        ListView lv = list(a).getListView();
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so it
        // works for rows that are not on screen.
        TextView tv = list(a).getAdapter().getView(i, null, lv).findViewById(textId);
        Spanned s = (Spanned) tv.getText();
        // Takes only the first foreground span, and indexing [0] throws if the text has none. Its
        // colour must be opaque red before the covered substring is returned, so searching 周末
        // yields 周末.
        ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xffff0000, span.getForegroundColor());
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }

    @Test
    public void postListShowsHotOrEssencePostsAndAsksForSignInToPost() throws Exception {
        // A bundle with no flags gives the hot list: six rows come back, and pull-load stays off
        // because they fit on one page.
        Activity hot = byName("CommunityPostList", new Bundle()).get();
        await(() -> titles(hot).size() == 6);
        assertEquals("小区东门的樱花开了，周末去看看", titles(hot).get(0));
        assertFalse(pullLoad(hot));

        Bundle good = new Bundle();
        // The same screen switches to the essence list when isGoodPost is true.
        good.putBoolean("isGoodPost", true);
        Activity ess = byName("CommunityPostList", good).get();
        await(() -> titles(ess).size() == 5);
        assertEquals("周末在家做了红烧肉，分享做法", titles(ess).get(0));

        // While signed out, the post button shows a toast and then a sign-in dialog.
        // signInByDialog completes it as user 2, which must set the static token.
        ess.findViewById(R.id.post_send_iv).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After sign-in the post editor of the larger program is asked for by name.
        signInByDialog("2");
        assertEquals("2", Variable.SETTING_USER_TOKEN);
        assertEquals("模块未配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postListPagesByFifteenAndShowsTheCachedFirstPageFirst() throws Exception {
        // The hot list key answered by the list of all open posts (20), so that pages fill up.
        String hotPath = ConfigureUtils.api.put("bbs_index_hot_post", "api/bbs_post_index");
        try {
            Activity a = byName("CommunityPostList", new Bundle()).get();
            // Twenty open posts split into pages of 15 and 5. The first page leaves pull-load on,
            // and onLoadMore adds the last 5 to reach 20 and turns pull-load off.
            await(() -> titles(a).size() == 15);
            assertTrue(pullLoad(a));
            list(a).onLoadMore();
            await(() -> titles(a).size() == 20);
            assertFalse(pullLoad(a));

            // While the server holds the answer back, a new screen shows the cached first page.
            Object state = ReflectionHelpers.getField(server, "state");
            // With the state monitor held, the server cannot answer. The 15 rows the new screen
            // shows must therefore come from the cached first page.
            synchronized (state) {
                Activity again = byName("CommunityPostList", new Bundle()).get();
                await(() -> titles(again).size() == 15);
            }
            // With the server stopped, the request fails and the cover shows the retry message,
            // yet the 15 cached rows stay in the list.
            server.stop();
            Activity offline = byName("CommunityPostList", new Bundle()).get();
            await(() -> cover(offline).equals("加载失败，点击重试"));
            assertEquals(15, titles(offline).size());
        } finally {
            ConfigureUtils.api.put("bbs_index_hot_post", hotPath);
        }
    }

    /** Picks entry which of the board screen's title popup (全部/热帖/精华帖). */
    static void filter(Activity a, int which) {
        ((View) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(a, "pop"), "initTitleView")).performClick();
        // In the popup, entries sit at even child indexes, so which 0, 1 and 2 click children 0, 2
        // and 4.
        ViewGroup entries = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        entries.getChildAt(which * 2).performClick();
    }

    static int careIcon(Activity a) {
        ImageView icon = a.findViewById(R.id.module_title_content_right_img);
        // Returns the resource id the right-hand title icon was created from, so the follow state
        // can be compared with community_module_right_add or community_module_right_added.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void boardDetailShowsHeaderFollowsAndFiltersPosts() throws Exception {
        // Board 103 is loaded as user 2. brief_text1 follows the follow state: 1 before, 2 after
        // following, and 1 again after unfollowing. Each change comes with its own toast and icon.
        signIn("2");
        Activity a = byName("CommunityForDetails", bundle("id", "103")).get();
        await(() -> titles(a).size() == 3 && text(a, R.id.module_title_content_brief_text1).equals("1"));
        assertEquals("美食分享", text(a, R.id.module_title_content_name));
        assertEquals("3", text(a, R.id.module_title_content_brief_text2));
        assertEquals(R.drawable.community_module_right_add, careIcon(a));

        a.findViewById(R.id.module_title_content_right_layout).performClick();
        await(() -> text(a, R.id.module_title_content_brief_text1).equals("2"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.community_module_right_added, careIcon(a));
        a.findViewById(R.id.module_title_content_right_layout).performClick();
        await(() -> text(a, R.id.module_title_content_brief_text1).equals("1"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());

        // Filter entries 1 and 2 narrow the three posts to two and to one, and entry 0 brings all
        // three back.
        filter(a, 1);
        await(() -> titles(a).size() == 2);
        assertEquals(Arrays.asList("周末在家做了红烧肉，分享做法", "巷口新开的面馆实测"), titles(a));
        filter(a, 2);
        await(() -> titles(a).size() == 1);
        filter(a, 0);
        await(() -> titles(a).size() == 3);
    }

    @Test
    public void boardDetailShowsCachedHeaderReloadsOnNewPostAndAsksSignedOutUsers() throws Exception {
        ActivityController<? extends Activity> c = byName("CommunityForDetails", bundle("id", "103"));
        Activity a = c.get();
        await(() -> titles(a).size() == 3 && text(a, R.id.module_title_content_name).equals("美食分享"));

        // Clearing the adapter first means a reload shows up as rows coming back.
        list(a).getAdapter().clearData();
        Intent posted = new Intent("CommunityNote_Updata").putExtra("upload_state", "fail");
        // A broadcast carrying upload_state fail must not reload. After half a second the list is
        // still empty, and only the same action with success brings the three posts back.
        a.sendBroadcast(posted);
        // This await waits for no result; it only lets 500 ms pass, so a wrongly triggered reload
        // would have time to show.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(0, titles(a).size());
        a.sendBroadcast(posted.putExtra("upload_state", "success"));
        await(() -> titles(a).size() == 3);
        // After row 3 is selected, a pause and resume is expected to move the selection back near
        // the top, below position 2.
        list(a).getListView().setSelection(3);
        c.pause().resume();
        assertTrue(list(a).getListView().getSelectedItemPosition() < 2);

        // While signed out, the follow and post buttons each show a sign-in toast and open a
        // dialog, giving two toasts and two dialogs.
        a.findViewById(R.id.module_title_content_right_layout).performClick();
        a.findViewById(R.id.post_send_iv).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        await(() -> ShadowDialog.getShownDialogs().size() == 2);

        // While the server holds the answer back, a new screen shows the cached header.
        Activity again;
        // The header name is read right after setup while the server is blocked, so it must come
        // from the cache. The posts arrive only after the lock is released.
        synchronized (ReflectionHelpers.getField(server, "state")) {
            again = byName("CommunityForDetails", bundle("id", "103")).get();
            assertEquals("美食分享", text(again, R.id.module_title_content_name));
        }
        await(() -> titles(again).size() == 3);
    }

    @Test
    public void followedAndRecommendedBoardsReloadOnResume() throws Exception {
        // Section header rows sit in the list with the boards: 1 header + 3 followed + 1 header +
        // 4 recommended = 9 titles.
        signIn("1");
        ActivityController<? extends Activity> c = byName("CommunityBBSAttention", bundle("user_id", "1"));
        Activity a = c.get();
        await(() -> titles(a).size() == 9);
        assertEquals(Arrays.asList("关注版块", "邻里闲话", "二手闲置", "亲子活动",
                "推荐版块", "邻里闲话", "美食分享", "摄影", "亲子活动"), titles(a));

        for (String board : new String[]{"101", "102", "301"}) {
            // Unfollows the three boards through the server's HTTP API with token 1, outside the
            // screen, so only the reload on resume can show the change.
            new URL(server.baseUrl() + "api/bbs_care_deleteCare?access_token=1&care_type=1&uorf_id=" + board).openStream().close();
        }
        c.pause().resume();
        // After resume, the followed section and its header are gone: 9 − 1 − 3 = 5 rows.
        await(() -> titles(a).size() == 5);
        assertEquals(Arrays.asList("推荐版块", "邻里闲话", "美食分享", "摄影", "亲子活动"), titles(a));
    }

    @Test
    public void boardScreensOpenWithoutModuleColours() throws Exception {
        // moduleConfig is a shared static, so it is saved here and restored in finally for the
        // other tests.
        ModuleConfig colours = ConfigureUtils.moduleConfig;
        ConfigureUtils.moduleConfig = null; // the host gave the module no colours
        try {
            signIn("1");
            Bundle b = bundle("user_id", "1");
            b.putString("id", "101");
            // One bundle with both user_id and id serves all five screens, so each finds the key
            // it reads. Each screen must show its list without colours.
            for (String screen : new String[]{"CommunityBBSAttention", "CommunityManagementForum",
                    "CommunityForDetails", "CommunityPostRecord", "CommunityMSGDetail"}) {
                Activity a = byName(screen, b).get();
                assertTrue(screen, list(a).isShown());
            }
        } finally {
            ConfigureUtils.moduleConfig = colours;
        }
    }

    @Test
    public void managedBoardsOpenTheBoard() throws Exception {
        Activity a = byName("CommunityManagementForum", bundle("user_id", "1")).get();
        await(() -> titles(a).size() == 3);
        assertEquals(Arrays.asList("邻里闲话", "二手闲置", "美食分享"), titles(a));
        ListView lv = list(a).getListView();
        // Clicking bbs_item_main on row 1 (二手闲置) must start the board screen with id 102 in the
        // extra bundle.
        list(a).getAdapter().getView(1, null, lv).findViewById(R.id.bbs_item_main).performClick();
        Intent started = nextStarted();
        assertEquals(CommunityForDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getBundleExtra("extra").getString("id"));

        // User 2 manages no boards, so the cover shows the no-data message and the list stays
        // empty.
        Activity none = byName("CommunityManagementForum", bundle("user_id", "2")).get();
        await(() -> cover(none).equals("无相关数据"));
        assertEquals(0, titles(none).size());
    }

    /** Types word into the search box and presses Enter. */
    static void search(Activity a, String word) {
        EditText box = a.findViewById(R.id.community_search_input_et);
        box.setText(word);
        // Only the ACTION_DOWN of Enter is sent, and the screen starts its search on that event.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The recent-words list: its adapter (BBSSearchAdapter) and its words. */
    static DataListAdapter history(Activity a) {
        ListView words = a.findViewById(R.id.history_list_view);
        // The history list has extra header or footer views, so its adapter is a
        // HeaderViewListAdapter. Unwrapping it gives the DataListAdapter, whose count leaves those
        // views out.
        return (DataListAdapter) ((HeaderViewListAdapter) words.getAdapter()).getWrappedAdapter();
    }

    static List<String> words(Activity a) {
        List<String> out = new ArrayList<>();
        // The count includes a last entry with an empty title, and clicking that entry clears the
        // history.
        for (int i = 0; i < history(a).getCount(); i++) {
            out.add(ReflectionHelpers.callInstanceMethod(history(a).getItem(i), "getTitle"));
        }
        return out;
    }

    @Test
    public void searchFindsPostsOrBoardsAndKeepsRecentWords() throws Exception {
        // The search screen is opened with a null bundle, since it reads no extras.
        Activity a = byName("CommunitySearch", null).get();
        search(a, "周末");
        await(() -> titles(a).size() == 3);
        // The default mode searches posts: 周末 matches three, and row 0's content has 周末 in red.
        assertEquals("周末", red(a, 0, R.id.view_item_content));

        // The choose control opens a popup, and item_search_bbs_tv switches the search to boards.
        // 闲 then matches two boards, with 闲 highlighted in row 1's name.
        a.findViewById(R.id.community_search_choose_ll).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_search_bbs_tv).performClick();
        search(a, "闲");
        await(() -> titles(a).size() == 2);
        assertEquals(Arrays.asList("邻里闲话", "二手闲置"), titles(a));
        assertEquals("闲", red(a, 1, R.id.bbs_item_name));

        ((EditText) a.findViewById(R.id.community_search_input_et)).setText("");
        assertEquals(Arrays.asList("闲", "周末", ""), words(a));
        ListView words = a.findViewById(R.id.history_list_view);
        // Tapping 周末 (index 1) writes it back into the box and leaves the result list visible but
        // empty.
        history(a).getView(1, null, words).performClick();
        await(() -> titles(a).isEmpty() && list(a).getVisibility() == View.VISIBLE);
        assertEquals("周末", text(a, R.id.community_search_input_et));
    }

    @Test
    public void searchRefusesAnEmptyBoxStoresEachWordOnceAndClearsHistory() throws Exception {
        Activity a = byName("CommunitySearch", null).get();
        // An empty query is refused with a toast and is not stored.
        search(a, "");
        await(() -> "搜索内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        search(a, "读书");
        await(() -> titles(a).size() == 2);
        search(a, "跑");
        await(() -> titles(a).size() == 3);
        // Repeating 读书 neither adds it again nor moves it: the order after 读书, 跑, 读书 stays 跑, 读书.
        search(a, "读书");
        await(() -> titles(a).size() == 2);
        ((EditText) a.findViewById(R.id.community_search_input_et)).setText("");
        assertEquals(Arrays.asList("跑", "读书", ""), words(a));

        ListView words = a.findViewById(R.id.history_list_view);
        // Index 2 is the empty clear entry. The history is gone, and stays gone on a newly opened
        // screen.
        history(a).getView(2, null, words).performClick();
        assertEquals(0, history(a).getCount());
        Activity again = byName("CommunitySearch", null).get();
        assertEquals(0, history(again).getCount());
        search(again, "读书&跑"); // one word: no title holds it
        await(() -> cover(again).equals("无相关数据"));
        assertEquals(0, titles(again).size());
    }
}
