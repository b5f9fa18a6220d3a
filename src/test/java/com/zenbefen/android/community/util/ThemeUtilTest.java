/*
 * Checks the drawables and colour lists ThemeUtil builds by forcing view states and reading the
 * current layer. Also checks the fallbacks for missing assets and for override files. The override
 * test writes JSON under ThemeUtil.SKIN_DIR, keyed by a fresh sign each run.
 */
package com.zenbefen.android.community.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zenbefen.android.factory.CommunityForDetailsActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ServerTestBase;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static android.R.attr.state_enabled;
import static android.R.attr.state_focused;
import static android.R.attr.state_pressed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ThemeUtil's backgrounds, selectors, asset pictures, GIFs and overridable strings and colours. */
public class ThemeUtilTest extends ServerTestBase {

    @Test
    public void solidAndStrokeBackgroundsAndSelectors() {
        TextView v = new TextView(app);
        ThemeUtil.setSolideBg(v, 0xff00ff00, 8);
        Drawable bg = v.getBackground();
        // The background is a state list; with no state set, its current layer has the given
        // colour and all eight corner radii equal to the radius.
        assertEquals(0xff00ff00, solid(bg.getCurrent()));
        assertArrayEquals(new float[]{8, 8, 8, 8, 8, 8, 8, 8}, ((GradientDrawable) bg.getCurrent()).getCornerRadii(), 0);
        // Pressed swaps in a fixed grey whatever the normal colour is.
        bg.setState(new int[]{state_pressed});
        assertEquals(0xffc6c5c6, solid(bg.getCurrent()));
        ThemeUtil.setStrokeBg(v, 0xff0000ff, 4);
        // The stroke background is a single GradientDrawable with a white fill and the given
        // stroke colour.
        assertEquals(0xffffffff, solid(v.getBackground()));
        assertEquals(0xff0000ff, shadowOf((GradientDrawable) v.getBackground()).getStrokeColor());

        Drawable pressed = new GradientDrawable(), normal = new GradientDrawable();
        // The true flag makes focus show the pressed drawable; without it, focus falls through to
        // normal.
        Drawable focusable = ThemeUtil.getButtonSelector(pressed, normal, true);
        Drawable plain = ThemeUtil.getButtonSelector(pressed, normal);
        focusable.setState(new int[]{state_focused});
        plain.setState(new int[]{state_focused});
        assertEquals(pressed, focusable.getCurrent());
        assertEquals(normal, plain.getCurrent());

        ColorStateList text = ThemeUtil.getTextColorSelector(1, 2);
        // Pressed or focused gives the first colour; every other state set, even an empty one,
        // gives the second.
        assertEquals(1, text.getColorForState(new int[]{state_pressed, state_enabled}, 0));
        assertEquals(2, text.getColorForState(new int[]{state_enabled}, 0));
        assertEquals(1, text.getColorForState(new int[]{state_focused}, 0));
        assertEquals(2, text.getColorForState(new int[]{}, 0));
    }

    @Test
    public void missingAssetsFallBackToLoading50AndGifResourcesShow() {
        Bundle b = new Bundle();
        b.putString("id", "101");
        Activity a = open(CommunityForDetailsActivity.class, b);
        // loading_50 is the reference that every missing-asset result is compared with.
        Bitmap loading = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.loading_50)).getBitmap();
        // A missing asset yields no bitmap, but it does yield a drawable of loading_50; a tab
        // selector built from missing names uses that drawable for both normal and pressed.
        assertNull(ThemeUtil.getBitmapFromAssets("module_none"));
        assertTrue(bitmap(ThemeUtil.getDrawableFromAssets("module_none")).sameAs(loading));

        ImageView tab = new ImageView(a);
        ThemeUtil.setTabSelector(a, tab, "none");
        assertTrue(bitmap(tab.getDrawable().getCurrent()).sameAs(loading));
        tab.getDrawable().setState(new int[]{state_pressed});
        assertTrue(bitmap(tab.getDrawable().getCurrent()).sameAs(loading));

        Bitmap audio = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.audio_on)).getBitmap();
        GifView gif = new GifView(a);
        // A GifView and a plain ImageView both end up showing the resource's bitmap.
        ThemeUtil.setGifResource(a, gif, R.drawable.audio_on);
        assertTrue(bitmap(gif.getDrawable()).sameAs(audio));
        ImageView still = new ImageView(a);
        ThemeUtil.setGifResource(a, still, R.drawable.audio_on);
        assertTrue(bitmap(still.getDrawable()).sameAs(audio));
    }

    @Test
    public void stringsAndColoursTakeOverridesFromExternalStorage() throws Exception {
        // A new sign each run means no override file exists yet, so the first reads return the
        // resource values.
        String sign = "t" + System.nanoTime();
        assertEquals("网络连接失败", ThemeUtil.getString(app, sign, "error_connection"));
        assertEquals(0xffff3b30, ThemeUtil.getColor(app, sign, "community_hot"));
        // A missing file is not remembered: overrides written later are read.
        write("string/module_" + sign + ".json", "{\"error_connection\":\"断网了\"}");
        write("color/module_" + sign + ".json", "{\"community_hot\":\"#112233\"}");
        // Keys present in the file win and keys missing from it fall back to the resources; the
        // colour text #112233 is read as opaque.
        assertEquals("断网了", ThemeUtil.getString(app, sign, "error_connection"));
        assertEquals("登录已失效，请重新登录", ThemeUtil.getString(app, sign, "no_access_token"));
        assertEquals(0xff112233, ThemeUtil.getColor(app, sign, "community_hot"));
        assertEquals(0xffff6a3c, ThemeUtil.getColor(app, sign, "community_main"));
    }

    private static int solid(Drawable d) {
        return ((GradientDrawable) d).getColor().getDefaultColor();
    }

    private static Bitmap bitmap(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    private static void write(String name, String text) throws Exception {
        // Creates the parent folders so that string/ and color/ exist under SKIN_DIR.
        File f = new File(ThemeUtil.SKIN_DIR + name);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }
}
