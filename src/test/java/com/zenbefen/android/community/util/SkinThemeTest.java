/*
 * Packs a real skin with aapt at the path ThemeUtil reads, then checks that switchTheme toggles
 * between skinned and original resources on the activity's registered views, and that a missing
 * file reports failure. Both tests share the SKIN file, so the failure test deletes it first.
 */
package com.zenbefen.android.community.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ServerTestBase;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Theme switching: the skin file HogeTheme.skin on external storage, and back. */
public class SkinThemeTest extends ServerTestBase {
    private static final File SKIN = new File(ThemeUtil.SKIN_DIR + ThemeUtil.SKIN_NAME);

    @Test
    public void skinRedrawsRegisteredViewsAndTheNextCallRestores() throws Exception {
        Bundle b = new Bundle();
        b.putString("id", "101");
        Go2Util.goTo(app, CommunityCommonUtil.join("CommunityForDetails"), "", "", b);
        Intent i = nextStarted();
        // The activity class is read from the routed intent, so the test builds whatever screen
        // the route names.
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                .asSubclass(Activity.class), i).setup().get();
        TextView name = a.findViewById(R.id.module_title_content_name);
        ImageView care = a.findViewById(R.id.module_title_content_right_img);
        await(() -> name.getText().length() > 0);
        // Set through the activity, these views are recoloured by later theme switches, as the
        // assertions below show.
        ThemeUtil.setTextColor(a, name, R.color.community_main);
        TextView plain = new TextView(app); // a context that registers no skin views
        ThemeUtil.setTextColor(app, plain, R.color.community_main);
        // Without a skin, the resource colour is applied directly.
        assertEquals(0xffff6a3c, plain.getCurrentTextColor());
        ThemeUtil.setDrawableLeft(a, name, R.drawable.community_module_right_add);
        // The skin: res/ of src/test/resources/skin packed by aapt, as a skin maker would.
        SKIN.getParentFile().mkdirs();
        // Needs aapt on the PATH and the framework resources at the given path; a non-zero exit
        // fails the test before any switching.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", "src/test/resources/skin/AndroidManifest.xml",
                "-S", "src/test/resources/skin/res", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", SKIN.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());

        // The first call loads the skin in the background behind a progress dialog; once the
        // success toast appears, the dialog is gone and the views show the skin's values.
        ThemeUtil.switchTheme(a);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> "切换主题成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(0xff123456, ((ColorDrawable) care.getDrawable()).getColor());
        assertEquals(0xff123456, ((ColorDrawable) name.getCompoundDrawables()[0]).getColor());
        assertEquals(0xff654321, name.getCurrentTextColor());

        // The second call restores the original resources at once, so its toast is checked without
        // waiting.
        ThemeUtil.switchTheme(a);
        assertEquals("还原主题成功", ShadowToast.getTextOfLatestToast());
        assertTrue(care.getDrawable() instanceof BitmapDrawable);
        assertTrue(name.getCompoundDrawables()[0] instanceof BitmapDrawable);
        assertEquals(0xffff6a3c, name.getCurrentTextColor());
    }

    @Test
    public void missingSkinFileFailsEachTime() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SKIN.delete();
        // await covers the background load, and the dialog is dismissed on failure as well.
        ThemeUtil.switchTheme(a);
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> "切换主题失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // A failed load leaves switching possible: the next call tries the file again.
        ThemeUtil.switchTheme(a);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("切换主题失败", ShadowToast.getTextOfLatestToast());
    }
}
