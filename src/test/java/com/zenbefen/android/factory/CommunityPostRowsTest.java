/*
 * Checks that the post-list adapter resets the picture-count badge when a row view is recycled for
 * another post. Two picture posts with counts 1 and 3 are appended. The first row hides the badge,
 * and passing that same row back as convertView for the second post must show the badge with the
 * text 3图.
 */
package com.zenbefen.android.factory;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.views.CommunityItemViewAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CommunityPostRowsTest extends ServerTestBase {

    /**
     * css_id 2 plus an index picture gives a picture row. picsNum is the only field that differs
     * between the two posts.
     */
    private static CommunityDataBean picturePost(String picsNum) {
        CommunityDataBean post = new CommunityDataBean();
        post.setCss_id("2");
        post.setTitle("一张图的帖子");
        post.setIndex_pic(new ImageData());
        post.setPics_num(picsNum);
        return post;
    }

    /** A row recycled from one that hid the picture count shows the count again. */
    @Test
    public void recycledPictureRowShowsItsPictureCount() {
        CommunityItemViewAdapter adapter = new CommunityItemViewAdapter(app);
        adapter.appendData(new ArrayList<>(Arrays.asList(picturePost("1"), picturePost("3"))));
        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        TextView count = (TextView) row.findViewById(R.id.view_item_iv_num);
        // A single picture hides the count.
        assertEquals(View.GONE, count.getVisibility());

        // The adapter must hand back the given convertView, otherwise count would refer to a view
        // no longer in use.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3图", count.getText().toString());
    }
}
