/*
 * Starts the community host activity as the host program would, optionally with its module extra.
 * It then walks the four tabs, a cached restart, the message poll, receiver cleanup and the
 * sign-in flows against the test server. Helpers switch tabs by clicking children of the tab
 * layout and advancing the main looper. Views are found by type or by shown text through a
 * depth-first walk. Started intents are compared by screen name and a key-sorted rendering of
 * their extra bundle. Several tests stop the server or drop the network and then start a second
 * host, which must then work from what the first start stored.
 */
package com.zenbefen.android.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dingdone.base.db.DDSqlite;
import com.dingdone.base.http.NetCode;
import com.dingdone.commons.constants.DDConstants;
import com.zenbefen.android.community.base.ActionBarView;
import com.zenbefen.android.community.bean.FavorBean;
import com.zenbefen.android.community.bean.UserBean;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CommunityBaseItemView;
import com.zenbefen.android.factory.views.ListViewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the four tabs and sign-in, each run from CommunityActivity as the host starts it. */
public class CommunityTabsTest extends ServerTestBase {

    /**
     * host(false) leaves out the module extra and is used to check the 模块未配置 toast.
     */
    private ActivityController<CommunityActivity> host(boolean withModule) {
        Intent intent = new Intent(app, CommunityActivity.class);
        if (withModule) {
            intent.putExtra("module", MODULE);
        }
        // setup takes the activity through create, start, resume and visible, so the tabs exist
        // when it returns.
        return Robolectric.buildActivity(CommunityActivity.class, intent).setup();
    }

    private CommunityActivity start() {
        return host(true).get();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks due within ms of looper time, so delayed work such as that
        // awaited by idle(500) and idle(60000) fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View tab(CommunityActivity a, int i) {
        View tab = ((LinearLayout) a.findViewById(R.id.tab_layout)).getChildAt(i);
        tab.performClick();
        // A short idle lets work posted by the click run before the caller inspects the screen.
        idle(10);
        return tab;
    }

    /**
     * The walk is depth-first, so matches come in tree order and first returns the earliest one.
     * On an empty list, get(0) throws IndexOutOfBoundsException.
     */
    private static <T> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static <T> T first(View v, Class<T> type) {
        return all(v, type, new ArrayList<T>()).get(0);
    }

    /** The shown TextView with that text, or null. */
    private static TextView text(View root, String text) {
        for (TextView tv : all(root, TextView.class, new ArrayList<TextView>())) {
            // isShown skips views in tabs that are not displayed. contentEquals compares against
            // the CharSequence as it is, including spanned text.
            if (tv.isShown() && text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    private static String textOf(CommunityActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertStarted(String screen, String extras) {
        Intent intent = nextStarted();
        assertEquals(Go2Util.getActivityName(screen), intent.getComponent().getClassName());
        Bundle b = intent.getBundleExtra("extra");
        // A missing extra bundle compares as null, unlike an empty one, which renders as {}. For
        // example, CommunitySearch expects null and CommunityPostList expects {}.
        assertEquals(extras, b == null ? null : sorted(b));
    }

    private static String sorted(Bundle b) {
        // TreeMap sorts the keys, so the rendering is stable, for example {get_post_type=0,
        // user_id=2}.
        java.util.TreeMap<String, Object> m = new java.util.TreeMap<String, Object>();
        for (String k : b.keySet()) {
            m.put(k, b.get(k));
        }
        return m.toString();
    }

    @Test
    public void startShowsTheModuleTabsWithLifeSelected() {
        CommunityActivity a = start();
        LinearLayout tabs = a.findViewById(R.id.tab_layout);
        String[] titles = {"生活", "版块", "消息", "我的"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(text(tabs.getChildAt(i), titles[i]));
        }
        assertTrue(tabs.getChildAt(0).isSelected());
        Fragment home = a.getSupportFragmentManager().findFragmentById(R.id.view_layout);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.menu_content) instanceof CommunityLifeFragment);

        // each tab comes back with its content, in any order and more than once
        final View content = a.findViewById(R.id.menu_content);
        // The text each tab shows once loaded, by tab index, while no one is signed in.
        final String[] shown = {"热帖", "邻里闲话", "请先登录", "登录"};
        // Every tab is entered several times and from different neighbours, so a tab that works
        // only once or only from tab 0 fails.
        for (int i : new int[] {1, 0, 3, 0, 1, 3, 2, 3, 1, 2, 0}) {
            tab(a, i);
            final String expected = shown[i];
            await(() -> text(content, expected) != null);
        }

        // a screen made again (as after a turn of the phone) brings back the one community screen
        CommunityActivity turned = host(true).recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.view_layout)).getChildCount());
        final View life = turned.findViewById(R.id.menu_content);
        await(() -> text(life, "热帖") != null);

        host(false);
        assertEquals("模块未配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifeTabShowsTheIndexAndOpensItsScreens() {
        CommunityActivity a = start();
        View root = a.getWindow().getDecorView();
        final ListViewLayout list = first(root, ListViewLayout.class);
        await(() -> list.getAdapter().getCount() > 0);
        // five pictured hot posts go to the carousel; the hot card keeps the one without a picture
        assertEquals(5, first(root, ViewPager.class).getAdapter().getCount());
        // One hot card plus five further rows.
        assertEquals(1 + 5, list.getAdapter().getCount());
        Set<Class<?>> styles = new HashSet<Class<?>>();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            // Each row is built with no convertView. Four distinct item view classes among the six
            // rows show that the list mixes its styles.
            rows.add(list.getAdapter().getView(i, null, list.getListView()));
            styles.add(first(rows.get(i), CommunityBaseItemView.class).getClass());
        }
        assertEquals(4, styles.size());
        GridView grid = first(root, GridView.class);
        assertEquals(8, grid.getAdapter().getCount());

        // The third child of the action bar holds the menu buttons, and the first opens search
        // with no extra bundle. The third child of the hot card's content opens the post list with
        // an empty bundle.
        ViewGroup menus = (ViewGroup) first(root, ActionBarView.class).getChildAt(2);
        menus.getChildAt(0).performClick();
        assertStarted("CommunitySearch", null);
        ((ViewGroup) rows.get(0).findViewById(R.id.card_content)).getChildAt(2).performClick();
        assertStarted("CommunityPostList", "{}");
        // The last child of row 5's content opens the post list filtered to good posts.
        ViewGroup good = (ViewGroup) rows.get(5).findViewById(R.id.card_content);
        good.getChildAt(good.getChildCount() - 1).performClick();
        assertStarted("CommunityPostList", "{isGoodPost=true}");

        // The eighth grid entry switches to the boards tab instead of starting a screen.
        grid.getAdapter().getView(7, null, grid).performClick();
        idle(10);
        assertTrue(((LinearLayout) a.findViewById(R.id.tab_layout)).getChildAt(1).isSelected());
    }

    @Test
    public void lifeTabShowsTheCachedIndexFirstOnTheNextStart() {
        final ListViewLayout before = first(start().getWindow().getDecorView(), ListViewLayout.class);
        await(() -> before.getAdapter().getCount() > 0);
        // With the server stopped, the second start must still show the same six rows, taken from
        // what the first start stored.
        server.stop();
        ListViewLayout list = first(start().getWindow().getDecorView(), ListViewLayout.class);
        idle(150);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void boardsTabListsTheColumnsAndAsksSignedOutPostersToSignIn() {
        CommunityActivity a = start();
        final View root = a.getWindow().getDecorView();
        tab(a, 1);
        await(() -> text(root, "邻里闲话") != null);
        assertNotNull(text(root, "活动"));
        text(root, "兴趣").performClick();
        await(() -> text(root, "摄影") != null);

        // Posting while signed out shows 请先登录. After 500 ms of looper time, signInByDialog answers
        // the sign-in dialog.
        a.findViewById(R.id.post_send_iv).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        idle(500);
        signInByDialog("2");
        assertEquals("2", Variable.SETTING_USER_TOKEN);
        // the editor belongs to the larger program
        assertEquals("模块未配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boardsTabOfflineRebuildsTheColumnsFromTheCache() {
        CommunityActivity a = start();
        tab(a, 1);
        await(() -> text(a.getWindow().getDecorView(), "邻里闲话") != null);
        server.stop();
        // With no server and no network, the board columns come from the cache, while the failed
        // refresh shows a retry footer and a failure toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommunityActivity b = start();
        final View root = b.getWindow().getDecorView();
        tab(b, 1);
        await(() -> text(root, "兴趣") != null);
        assertNotNull(text(root, "加载失败，点击重试"));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesTabListsNoticeTypesAndFollowsTheMinutePoll() throws Exception {
        signIn("2");
        CommunityActivity a = start();
        tab(a, 2);
        final ListView list = first(a.findViewById(R.id.menu_content), ListView.class);
        // Five notice types are listed. The second child of the first row is the unread badge, 2
        // for user 2's replies.
        await(() -> list.getAdapter().getCount() == 5);
        ViewGroup replies = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals("2", ((TextView) replies.getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertStarted("CommunityMSGDetail", "{noticetitle=回复我的, noticetype=1}");

        try (InputStream read = new URL(server.baseUrl() + "api/bbs_notice_show?access_token=2&noticetype=1").openStream()) {
            read.readAllBytes();
        }
        // The notices were just read on the server, so the poll that runs after a minute of looper
        // time hides the badge.
        idle(60000);
        await(() -> ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).getVisibility() == View.GONE);
    }

    @Test
    public void leavingDropsTheMessageReceiver() {
        // A host destroyed before its message tab ever opened must still close without error.
        host(true).destroy(); // message tab never opened
        signIn("2");
        ActivityController<CommunityActivity> c = host(true);
        tab(c.get(), 2);
        Intent update = new Intent(CommunityFragment.ACTION_UPDATEUI);
        // The ACTION_UPDATEUI receiver exists once the message tab is open, and destroy removes
        // it.
        assertTrue(shadowOf(app).hasReceiverForIntent(update));
        c.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(update));
    }

    @Test
    public void meTabSignsInThroughTheDialogAndShowsTheManagerProfile() {
        FavorBean favor = new FavorBean();
        favor.setModule_id("community");
        favor.setData_id("1001");
        // One stored favourite in the community database, which the profile later shows as (1)
        // beside its collections.
        DDSqlite.create(app, "community.db", false).save(favor);
        final CommunityActivity a = start();
        tab(a, 3);
        assertTrue(a.findViewById(R.id.mine_login).isShown());
        a.findViewById(R.id.submit_login_btn).performClick();
        signInByDialog("1");
        assertEquals("1", Variable.SETTING_USER_TOKEN);
        await(() -> textOf(a, R.id.mine_header_username).equals("林晓"));
        assertFalse(a.findViewById(R.id.mine_login).isShown());
        // Post, following and fan counts for user 1, then the favourite count in brackets.
        assertEquals("2 2 2 (1)", textOf(a, R.id.mine_header_postnum) + " " + textOf(a, R.id.mine_header_carenum)
                + " " + textOf(a, R.id.mine_header_fansnum) + " " + textOf(a, R.id.mine_list_item_collectNumTV));
        // User 1 manages a board, so the manage entry shows and the report entry reads 举报管理,
        // opening the report list with isManager set.
        assertTrue(a.findViewById(R.id.mine_manage_ll).isShown());
        assertEquals("举报管理", textOf(a, R.id.mine_list_item_reportTV));
        a.findViewById(R.id.mine_report_layout).performClick();
        assertStarted("CommunityReport", "{isManager=true}");
    }

    @Test
    public void meTabEntriesOpenTheirScreens() {
        signIn("2");
        final CommunityActivity a = start();
        tab(a, 3);
        await(() -> textOf(a, R.id.mine_header_username).equals("阿木"));
        // User 2 manages nothing, so the manage entry is hidden and the report entry reads 我的举报.
        assertFalse(a.findViewById(R.id.mine_manage_ll).isShown());
        assertEquals("我的举报", textOf(a, R.id.mine_list_item_reportTV));
        // Each entry holds the view to click, the screen it must start and the sorted extras,
        // where null means no extra bundle. Posts and replies both open CommunityPostRecord and
        // differ only in get_post_type.
        Object[][] entries = {
                {R.id.mine_postnum_layout, "CommunityPostRecord", "{get_post_type=0, user_id=2}"},
                {R.id.mine_carenum_layout, "CommunityMyAttention", "{get_post_type=1, user_id=2}"},
                {R.id.mine_fansnum_layout, "CommunityMyFans", "{user_id=2}"},
                {R.id.mine_foucs_layout, "CommunityBBSAttention", "{user_id=2}"},
                {R.id.mine_collect_layout, "CommunityCollect", null},
                {R.id.mine_look_layout, "CommunityRecord", null},
                {R.id.mine_reply_layout, "CommunityPostRecord", "{get_post_type=1, user_id=2}"},
                {R.id.mine_report_layout, "CommunityReport", "{}"},
                {R.id.mine_manage_layout, "CommunityManagementForum", "{user_id=2}"}};
        for (Object[] e : entries) {
            a.findViewById((Integer) e[0]).performClick();
            assertStarted((String) e[1], (String) e[2]);
        }
    }

    @Test
    public void goLoginGo2OpensTheScreenAfterSignIn() {
        // The dialog must attach to the live host a, not to this destroyed one, which the
        // assertSame on the dialog's base context checks.
        host(true).pause().stop().destroy(); // the screen that was open before
        CommunityActivity a = start();
        Bundle bundle = new Bundle();
        bundle.putString("id", "7");
        MyLoginUtils.goLoginGo2(a, "CommunityCollect", bundle);
        // While signed out, goLoginGo2 only toasts and starts nothing until someone signs in.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        idle(500);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(a, ((ContextWrapper) login.getContext()).getBaseContext());
        // Dismissing the dialog and broadcasting user info with no one signed in must not start
        // the pending screen.
        login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent userInfo = new Intent(DDConstants.ACTION_USER_INFO).setPackage(app.getPackageName());
        a.sendBroadcast(userInfo); // user info of nobody signed in
        idle(10);
        assertNull(nextStarted());

        MyLoginUtils.goLoginGo2(a, "CommunityCollect", bundle);
        idle(500);
        signInByDialog("3");
        assertEquals("3", Variable.SETTING_USER_TOKEN);
        // After sign-in, the pending screen opens once with its bundle. Repeating the user-info
        // broadcast does not open it again.
        assertStarted("CommunityCollect", "{id=7}");
        a.sendBroadcast(userInfo); // the same sign-in told again
        idle(10);
        assertNull(nextStarted());

        // When someone is already signed in, goLoginGo2 starts the screen at once, with no extra
        // bundle when given null.
        MyLoginUtils.goLoginGo2(a, "CommunityRecord", null);
        assertStarted("CommunityRecord", null);
    }

    @Test
    public void getUserInfoStoresTheMemberOrReportsFailure() {
        final List<Object> got = new ArrayList<Object>();
        MyLoginUtils.LoginListener listener = new MyLoginUtils.LoginListener() {
            public void loginSuccess(UserBean user) {
                got.add(user);
            }

            public void loginFailure(String msg) {
                got.add(msg);
            }
        };
        // Token 3 resolves to member 青青, who is also saved to the user preferences.
        MyLoginUtils.getUserInfo("3", listener);
        await(() -> got.size() == 1);
        UserBean user = (UserBean) got.get(0);
        assertEquals("青青 3", user.getMember_name() + " " + user.getAccess_token());
        assertTrue(app.getSharedPreferences(Util.USER_PREFS, 0).getString(Util.USER_INFO_KEY, "").contains("青青"));

        signIn("4"); // the given token names the member, not the signed-in one
        MyLoginUtils.getUserInfo("5", listener);
        await(() -> got.size() == 2);
        user = (UserBean) got.get(1);
        assertEquals("小满 5", user.getMember_name() + " " + user.getAccess_token());

        MyLoginUtils.getUserInfo("99", listener); // no such member
        await(() -> got.size() == 3);
        // An unknown token reaches loginFailure with the DATA_ERROR code string.
        assertEquals(NetCode.DATA_ERROR.codeStr, got.get(2));
    }
}
