package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Opens list screens by name and reads their rows. */
public abstract class ListScreenTestBase extends ServerTestBase {

    /** Opens screen name as Go2Util does, with the bundle, and returns the started screen. */
    protected Activity launch(String name, Bundle bundle) {
        Go2Util.goTo(app, CommunityCommonUtil.join(name), "", "", bundle);
        Intent intent = nextStarted();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown text views with id (0: all) on the screen, in order. */
    protected static List<String> texts(Activity screen, int id) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if ((id == 0 || v.getId() == id) && v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** The shown text view under root whose text is text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Row i of the screen's list, headers not counted. */
    protected static View row(Activity screen, int i) {
        ListView list = screen.findViewById(R.id.list_view);
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** The server's answer to key with params, for the signed-in caller. */
    protected static String api(String key, String params) throws Exception {
        try (InputStream in = new URL(ConfigureUtils.getUrl(key) + "&" + params).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
