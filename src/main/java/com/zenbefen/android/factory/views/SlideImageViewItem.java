/*
 * A page view holding one ImageView that fills both of its dimensions; callers load the picture
 * through getImageView().
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One page of a SlideImageView: a picture filling the page.
 */
public class SlideImageViewItem extends FrameLayout {
    private ImageView imageView;

    public SlideImageViewItem(Context context) {
        super(context);
        imageView = new ImageView(context);
        // CENTER_CROP fills the page at any aspect ratio and cuts off whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
