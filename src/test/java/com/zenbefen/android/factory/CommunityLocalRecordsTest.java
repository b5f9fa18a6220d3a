/*
 * Writes favourite and browsing-record rows straight into community.db, all stamped with one fixed
 * time. It then opens the favourites and history screens and checks which rows they list, in what
 * order, and what deleting leaves in the database. The expected lists show filtering by module,
 * and for history also by signed-in user. Because every time is equal, the newest-first order the
 * history expects is the reverse of insertion.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dingdone.base.db.DDSqlite;
import com.zenbefen.android.community.bean.BrowsingRecordBean;
import com.zenbefen.android.community.bean.FavorBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites (CommunityCollect) and browsing history (CommunityRecord): rows the post page saved in fdb. */
public class CommunityLocalRecordsTest extends ListScreenTestBase {
    /**
     * Fixed epoch-millisecond stamp, stored as a string, so the expected display time can be
     * computed the same way.
     */
    private static final long TIME = 1700000000000L;

    private DDSqlite fdb() {
        // Every helper reopens community.db by name, so rows written here and rows read back use
        // the same file.
        return DDSqlite.create(app, "community.db", false);
    }

    private void favour(String module, String id, String title, String user) {
        FavorBean f = new FavorBean();
        f.setModule_id(module);
        f.setData_id(id);
        f.setTitle(title);
        // pic1 carries the name the favourites row shows in collect_item_person.
        f.setPic1(user);
        f.setSave_time(String.valueOf(TIME));
        fdb().save(f);
    }

    private void visit(String user, String module, String title) {
        BrowsingRecordBean r = new BrowsingRecordBean();
        r.setUserId(user);
        r.setModule_id(module);
        // Every record uses post 1001. Records differ only in user, module and title.
        r.setPostId("1001");
        r.setTitle(title);
        r.setSavetime(String.valueOf(TIME));
        fdb().save(r);
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Checks the dialog's message before pressing the positive button, so a wrong dialog fails
        // instead of being confirmed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void favouritesShowCommunityRowsAndLongPressDeletesOne() throws Exception {
        favour("community", "1001", "樱花开了", "阿木");
        favour("news", "9", "别处的收藏", "某人");
        favour("community", "1007", "红烧肉", "青青");
        Activity a = launch("CommunityCollect", null);
        await(() -> texts(a, R.id.collect_item_title).equals(Arrays.asList("樱花开了", "红烧肉")));
        assertEquals(Arrays.asList("阿木", "青青"), texts(a, R.id.collect_item_person));
        // Formats TIME with the screen's pattern in the default time zone to build the expected
        // "收藏时间:" text.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(TIME));
        assertEquals("收藏时间:" + time, texts(a, R.id.collect_item_time).get(0));

        row(a, 0).performLongClick();
        confirm("确定删除该收藏?");
        await(() -> texts(a, R.id.collect_item_title).equals(Arrays.asList("红烧肉")));
        // Three rows were seeded and one was deleted, leaving 2, the news row among them.
        assertEquals(2, fdb().findAll(FavorBean.class).size());
    }

    @Test
    public void noFavouritesShowTheEmptyText() throws Exception {
        Activity a = launch("CommunityCollect", null);
        await(() -> texts(a, 0).contains("无相关数据"));
    }

    @Test
    public void historyListsOwnCommunityRowsNewestFirstAndClearDeletesThem() throws Exception {
        signIn("1");
        visit("1", "community", "樱花开了");
        visit("2", "community", "别人看过的");
        visit("1", "news", "别处看过的");
        visit("1", "community", "红烧肉");
        Activity a = launch("CommunityRecord", null);
        await(() -> texts(a, R.id.record_item_title).equals(Arrays.asList("红烧肉", "樱花开了")));

        find(a.getWindow().getDecorView(), "清除").performClick();
        confirm("是否删除所有记录?");
        await(() -> texts(a, 0).contains("无相关数据"));
        // Only user 1's two community rows are removed: 4 seeded − 2 = 2 left.
        assertEquals(2, fdb().findAll(BrowsingRecordBean.class).size()); // other users' and modules'
    }

    @Test
    public void signedOutHistoryShowsNoneAndClearAsksNothing() throws Exception {
        visit("1", "community", "樱花开了");
        Activity a = launch("CommunityRecord", null);
        await(() -> texts(a, 0).contains("无相关数据"));
        find(a.getWindow().getDecorView(), "清除").performClick();
        // Signed out, user 1's row is not listed, and the clear button opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
