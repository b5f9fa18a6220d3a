/*
 * Builds a tappable title from a text and a drawn triangle. A tap opens a PopupWindow listing the
 * entries given to setList, with the selected one in the main colour. The title shows currentTitle
 * when it is set, otherwise the entry at selectedIndex. Tapping an entry runs choose, which
 * updates both, closes the list and then calls the callback. initTitleView must run before the
 * list can open; setList and setCurrentTitle may run before or after it.
 */
package com.zenbefen.android.factory.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.Util;

import java.util.ArrayList;

/**
 * A title for the action bar that drops down a list of choices: tapping the title (a white text
 * with a small arrow) shows the entries below it; picking one makes it the title and reports its
 * index through the CallBackInterface.
 */
public class CommunityPopWindow {

    public interface CallBackInterface {
        void callBack(int which);
    }

    private final Context mContext;
    private final CallBackInterface callBack;
    /**
     * Own copy of the entries; setList replaces its contents and does not keep the caller's list.
     */
    private final ArrayList<String> list = new ArrayList<>();
    /**
     * Starts at 0 through the two-argument constructor. An out-of-range value highlights no entry
     * and gives no title from the list.
     */
    private int selectedIndex;
    /** Title given through setCurrentTitle; while set, setList leaves the title alone. */
    private String currentTitle;
    private LinearLayout titleView;
    private TextView titleText;
    private ImageView arrow;
    /**
     * Rebuilt on each showPopup, so list changes appear the next time it opens.
     */
    private PopupWindow popupWindow;

    public CommunityPopWindow(Context context, CallBackInterface callBack) {
        this(context, 0, callBack);
    }

    public CommunityPopWindow(Context context, int selectedIndex, CallBackInterface callBack) {
        this.mContext = context;
        this.selectedIndex = selectedIndex;
        this.callBack = callBack;
    }

    /** The view to put in the action bar's title place. */
    public View initTitleView() {
        titleView = new LinearLayout(mContext);
        titleView.setOrientation(LinearLayout.HORIZONTAL);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(Util.toDip(8), 0, Util.toDip(8), 0);

        titleText = new TextView(mContext);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // At most half the screen width, e.g. 540 px on a 1080 px screen; longer titles end in an
        // ellipsis.
        titleText.setMaxWidth(mContext.getResources().getDisplayMetrics().widthPixels / 2);
        titleView.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        arrow = new ImageView(mContext);
        arrow.setImageDrawable(arrowDrawable());
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(Util.toDip(10), Util.toDip(6));
        arrowParams.leftMargin = Util.toDip(5);
        titleView.addView(arrow, arrowParams);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPopup();
                }
            }
        });
        showTitle();
        return titleView;
    }

    public void setList(ArrayList<String> entries) {
        list.clear();
        list.addAll(entries);
        showTitle();
    }

    public void setCurrentTitle(String title) {
        currentTitle = title;
        showTitle();
    }

    private void showTitle() {
        if (titleText == null) {
            return;
        }
        // currentTitle takes precedence, so once choose or setCurrentTitle has set it, setList no
        // longer changes the title. setCurrentTitle(null) returns control of the title to
        // selectedIndex. An out-of-range index leaves the text as it was.
        if (currentTitle != null) {
            titleText.setText(currentTitle);
        } else if (selectedIndex >= 0 && selectedIndex < list.size()) {
            titleText.setText(list.get(selectedIndex));
        }
    }

    private void showPopup() {
        // Nothing opens for an empty list, and the arrow stays unturned.
        if (list.isEmpty()) {
            return;
        }
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.toDip(4));
        bg.setStroke(1, 0xffdddddd);
        content.setBackgroundDrawable(bg);
        int mainColor = ConfigureUtils.getMainColor(ConfigureUtils.moduleConfig);
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View line = new View(mContext);
                line.setBackgroundColor(0xffe5e5e5);
                content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final int which = i;
            TextView item = new TextView(mContext);
            item.setText(list.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(i == selectedIndex ? mainColor : 0xff333333);
            item.setGravity(Gravity.CENTER);
            item.setSingleLine(true);
            item.setPadding(Util.toDip(16), Util.toDip(12), Util.toDip(16), Util.toDip(12));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(which);
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // At least as wide as the title. If Util.toDip(140) returns 280 and the title is 100 px,
        // the width is 280 and the x offset (100 - 280) / 2 = -90 centres the list under the
        // title.
        int width = Math.max(titleView.getWidth(), Util.toDip(140));
        popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside or back close the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrow.setRotation(0);
            }
        });
        // Turned while the list is open; the dismiss listener turns it back whether the list
        // closed through a choice, an outside tap or back.
        arrow.setRotation(180);
        popupWindow.showAsDropDown(titleView, (titleView.getWidth() - width) / 2, 0);
    }

    private void choose(int which) {
        // State and title are updated before the callback, so a callback that calls setList or
        // setCurrentTitle sees the new choice, and its own change is not overwritten.
        selectedIndex = which;
        currentTitle = list.get(which);
        showTitle();
        // choose is reached only from an entry of an open popup, so popupWindow is set here.
        popupWindow.dismiss();
        callBack.callBack(which);
    }

    /** A small white triangle pointing down. */
    private ShapeDrawable arrowDrawable() {
        // Draws a triangle in a 10 by 6 space. PathShape scales it to the drawable bounds, so the
        // corners (0,0), (10,0) and (5,6) form a downward point at any size.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(10, 0);
        path.lineTo(5, 6);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 10, 6));
        drawable.getPaint().setColor(Color.WHITE);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setAntiAlias(true);
        drawable.setIntrinsicWidth(Util.toDip(10));
        drawable.setIntrinsicHeight(Util.toDip(6));
        return drawable;
    }
}
