/*
 * Covers the report screens opened by name, against the test server and with it stopped. These are
 * the user's and a manager's report lists with their filter popup, a post's reporters list with
 * expandable reasons, the report detail, and the report submission form. Assertions read the
 * screen through shown, which joins every visible non-empty TextView in tree order, each followed
 * by a bar. An expected fragment such as A|B| therefore checks both content and adjacency. text,
 * tap and choose find views by their visible text, and click climbs to the nearest parent with a
 * click listener.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports: the lists (user and manager), the reporters of a post, report detail and submit. */
public class CommunityReportTest extends ListScreenTestBase {

    @Test
    public void userReportsFilterAndOpenTheDetail() {
        signIn("2");
        Activity a = launch("CommunityReport", new Bundle());
        // The trailing bar ensures the whole title is one TextView, not the start of a longer
        // text.
        await(() -> shown(a).contains("旧衣回收点已设置在东门|"));
        assertTrue(shown(a).contains("出售全新电动车，价格私聊|"));
        // text returns the first match in tree order, and the two states are told apart by colour:
        // red for 已处理, grey for 未处理.
        assertEquals(0xffff3b30, text(a.getWindow().getDecorView(), "已处理").getCurrentTextColor());
        assertEquals(0xffafafaf, text(a.getWindow().getDecorView(), "未处理").getCurrentTextColor());
        choose(a, "未处理");
        await(() -> !shown(a).contains("旧衣回收点"));
        assertTrue(shown(a).contains("出售全新电动车"));
        choose(a, "已处理");
        await(() -> !shown(a).contains("出售全新电动车"));
        tap(a, "旧衣回收点已设置在东门");
        // A user's report opens the submit-report screen with only an id in its extra bundle,
        // without the forum key that the writing form below is given.
        Intent i = nextStarted();
        assertEquals(CommunitySubmitReportActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1019", i.getBundleExtra("extra").getString("id"));
        assertFalse(i.getBundleExtra("extra").containsKey("forum"));
    }

    /** A filter with no rows empties the list; no server: the failure. */
    @Test
    public void reportsEmptyFilterOrUnreachable() {
        signIn("3");
        Activity a = launch("CommunityReport", new Bundle());
        await(() -> shown(a).contains("出售全新电动车，价格私聊|"));
        choose(a, "未处理");
        // User 3 has no unhandled reports, so this filter shows the empty-data placeholder instead
        // of rows.
        await(() -> shown(a).contains("无相关数据"));
        assertFalse(shown(a).contains("出售全新电动车"));
        server.stop();
        // A fresh launch with the server stopped shows the network failure toast.
        launch("CommunityReport", new Bundle());
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void managerReportsOpenTheReporters() {
        signIn("1");
        Bundle b = new Bundle();
        b.putBoolean("isManager", true);
        Activity a = launch("CommunityReport", b);
        await(() -> shown(a).contains("巷口新开的面馆实测"));
        choose(a, "已处理");
        await(() -> !shown(a).contains("巷口新开的面馆实测"));
        tap(a, "闲置婴儿车，九成新，低价转让");
        // Managers open the reporters screen for a result, with GOTODETAIL as the request code and
        // the post id 1005 in the extra bundle.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommunityReportDetailMActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("1005", r.intent.getBundleExtra("extra").getString("id"));
        assertEquals(CommunityReportActivity.GOTODETAIL, r.requestCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps only with native graphics
    public void reportersOfAPost() throws Exception {
        // A reason long enough to wrap, so that expanding it shows more than one line.
        String longReason = "帖子里留了私人电话和微信号，评论区也在反复推销同一款电动车，价格明显低于市场价，怀疑是骗局，请管理员核实处理";
        signIn("5");
        // User 5 first reports post 1003 with the long reason, then manager 1 views that post's
        // reporters.
        api("bbs_complain_addComplain", "post_id=1003&content=" + URLEncoder.encode(longReason, StandardCharsets.UTF_8));
        signIn("1");
        Activity a = launch("CommunityReportDetailM", post("1003"));
        await(() -> shown(a).contains("阿木|疑似商业推广"));
        assertTrue(shown(a).contains("青青|发布广告信息"));
        TextView more = text(a.getWindow().getDecorView(), "详情");
        TextView reason = text(a.getWindow().getDecorView(), longReason);
        // 详情 raises the reason to unlimited lines and turns into 收回. Tapping again brings it back
        // to one line and to 详情.
        more.performClick();
        assertEquals("收回", more.getText().toString());
        assertEquals(Integer.MAX_VALUE, reason.getMaxLines());
        // The line count is only valid after layout, hence the wait.
        await(() -> reason.getLineCount() > 1);
        // the opened row shows whole, and so do the rows below it
        for (TextView t : new TextView[] {reason, text(a.getWindow().getDecorView(), "发布广告信息")}) {
            Rect r = new Rect();
            assertTrue(t.getGlobalVisibleRect(r));
            // A view shown in full has a visible rect as tall as itself, so a row clipped after
            // expanding, or pushed out of view, fails here.
            assertEquals(t.getHeight(), r.height());
        }
        more.performClick();
        assertEquals("详情", more.getText().toString());
        assertEquals(1, reason.getMaxLines());
        tap(a, "阿木");
        // Tapping a reporter's name opens that user's post record. 阿木 is user 2.
        Intent i = nextStarted();
        assertEquals(CommunityPostRecordActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getBundleExtra("extra").getString("user_id"));
    }

    /** Not a manager of the board: its ErrorText and no rows; no server: the failure. */
    @Test
    public void reportersRefusedOrUnreachable() {
        signIn("2");
        // User 2 does not manage the board, so the server refuses and no reasons are listed.
        Activity refused = launch("CommunityReportDetailM", post("1003"));
        await(() -> "没有管理权限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(refused).contains("疑似商业推广"));
        server.stop();
        launch("CommunityReportDetailM", post("1003"));
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportDetailThenSubmitAReport() {
        signIn("2");
        Activity a = launch("CommunitySubmitReport", post("1019"));
        await(() -> shown(a).contains("地址信息有误"));
        // Detail mode lists the board and the content in order. Report 1019 has a handling reply
        // and shows it. Report 1003 has none, and the 处理回复 section is left out.
        assertTrue(shown(a).contains("举报详情|举报版块|公益志愿|举报内容|旧衣回收点已设置在东门|"));
        assertTrue(shown(a).contains("处理回复|已联系楼主更正"));
        Activity none = launch("CommunitySubmitReport", post("1003"));
        await(() -> shown(none).contains("疑似商业推广"));
        assertFalse(shown(none).contains("处理回复"));

        // Adding forum and content puts the screen in writing mode, with a 完成 button and the given
        // board and content shown.
        Bundle b = post("1001");
        b.putString("forum", "生活圈");
        b.putString("content", "小区东门的樱花开了，周末去看看");
        Activity w = launch("CommunitySubmitReport", b);
        assertTrue(shown(w).contains("提交举报|完成|举报版块|生活圈|举报内容|小区东门的樱花开了"));
        tap(w, "完成");
        assertEquals("举报理由不能为空", ShadowToast.getTextOfLatestToast());
        EditText box = w.findViewById(R.id.submit_reason);
        // 201 characters are cut to 200 and the limit toast appears, so the box never holds more
        // than 200.
        box.setText("长".repeat(201));
        assertEquals(200, box.length());
        assertEquals("举报理由最多只可输入200字", ShadowToast.getTextOfLatestToast());
        box.setText("照片与标题不符");
        tap(w, "完成");
        await(w::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The new report shows up on the user's list, so the submit reached the server.
        Activity list = launch("CommunityReport", new Bundle());
        await(() -> shown(list).contains("小区东门的樱花开了，周末去看看|"));
    }

    /** Offline: nothing is sent; a refused report: its ErrorText, and the screen stays open. */
    @Test
    public void submitOfflineOrRefusedStaysOpen() {
        signIn("2");
        Bundle b = post("9999");
        b.putString("forum", "生活圈");
        Activity w = launch("CommunitySubmitReport", b);
        ((EditText) w.findViewById(R.id.submit_reason)).setText("广告");
        // The active network is removed so the submit is refused before any request is made. It is
        // restored afterwards so that the second tap reaches the server.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(w, "完成");
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(w, "完成");
        // Post 9999 is unknown to the server, which answers with its error text while the form
        // stays open.
        await(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(w.isFinishing());
    }

    private static Bundle post(String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        return b;
    }

    /** The visible texts of the screen in order, each followed by "|". */
    private static String shown(Activity a) {
        // collect skips hidden subtrees, so the string holds only what is visible, in tree order.
        List<TextView> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), all);
        StringBuilder s = new StringBuilder();
        for (TextView t : all) {
            s.append(t.getText()).append('|');
        }
        return s.toString();
    }

    private static void collect(View v, List<TextView> out) {
        // A view that is not visible hides all its children too, so its whole subtree is skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((TextView) v);
        }
        // The instanceof test sits in the loop condition, so a plain view ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static TextView text(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, all);
        for (TextView t : all) {
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        // An AssertionError makes a missing text fail the test with the text named.
        throw new AssertionError("not shown: " + text);
    }

    /** Taps the view showing text, or the nearest parent that takes clicks. */
    private static void tap(View root, String text) {
        click(text(root, text));
    }

    private static void click(View v) {
        // Climbs parents until one has a click listener, so the given text must sit inside
        // something clickable.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Picks an entry of the title's filter popup. */
    private static void choose(Activity a, String entry) {
        List<TextView> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), all);
        // contains keeps the TextViews whose text is part of the filter-title string. The first of
        // these in tree order is taken as the title whose clickable parent opens the popup.
        all.removeIf(t -> !"全部举报|已处理|未处理".contains(t.getText()));
        click(all.get(0));
        // The entry is looked up only inside the latest popup, so list rows carrying the same
        // label are not hit.
        tap(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), entry);
    }
}
