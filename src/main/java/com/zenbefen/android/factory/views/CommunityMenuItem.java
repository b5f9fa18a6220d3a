/*
 * A menu entry made of an icon, a label and a divider, built from a CommunityModuleTab. The
 * constructor inflates the layout and adds a top margin to the divider. setTextColor and setData
 * build state lists, so the label and icon switch to their "pressed" look both while touched and
 * while selected. Until setTextColor is called, the label keeps the colour from its layout,
 * because the default colour fields are not applied in the constructor.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dingdone.baseui.context.DDUIApplication;
import com.dingdone.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.CommunityModuleTab;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;

public class CommunityMenuItem extends LinearLayout {
    /**
     * These defaults only take effect if getTextColor is called, and that happens only inside
     * setTextColor.
     */
    private int textColorNor = Color.WHITE, textColorPre = Color.BLUE;
    protected Context mContext;
    private LinearLayout item_layout;
    private DDTextView tv_name;
    private ImageView iv_icon;
    private View divider;

    public CommunityMenuItem(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.community_menu_item, null);
        item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
        tv_name = (DDTextView) view.findViewById(R.id.tv_name);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        divider = view.findViewById(R.id.divider);
        int vertical_space = 5;
        if (vertical_space > 0) {
            // The cast requires the divider's parent in the inflated layout to be a LinearLayout.
            // The 5-unit margin is converted through Util.toDip before use.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
            params.setMargins(0, Util.toDip(vertical_space), 0, 0);
            divider.setLayoutParams(params);
        }
        // The inflated content fills this view's width, wraps its height and is centred.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(view, lp);

    }

    public void setTextSize(int size) {
        tv_name.setTextSize(size);
    }

    public void setTextColor(int colorNor, int colorPre) {
        this.textColorNor = colorNor;
        this.textColorPre = colorPre;
        tv_name.setTextColor(getTextColor());
    }

    /**
     * A null tab or an empty title leaves the current label untouched, so an old title stays if
     * this view is reused. The icon is replaced only when moduleIcon is present.
     */
    public void setData(CommunityModuleTab communityModuleTab) {

        if (communityModuleTab != null) {
            if (!TextUtils.isEmpty(communityModuleTab.titleText) && tv_name != null) {
                tv_name.setText(communityModuleTab.titleText);
            }
            if (communityModuleTab.moduleIcon != null && iv_icon != null) {
                iv_icon.setImageDrawable(getIconDrawable(communityModuleTab));
            }
        }
    }

    private StateListDrawable getIconDrawable(CommunityModuleTab communityModuleTab) {
        StateListDrawable stateListDrawable;
        try {
            stateListDrawable = new StateListDrawable();
            // The pressed and selected states share the alternate icon. The empty state set is
            // added last because a StateListDrawable picks the first matching entry. Any
            // exception, such as modulePreIcon being null, returns null, which clears the icon.
            Drawable dpress = DDUIApplication.getDrawable(communityModuleTab.modulePreIcon.drawable, null);
            Drawable normal = DDUIApplication.getDrawable(communityModuleTab.moduleIcon.drawable, null);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, dpress);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, dpress);
            stateListDrawable.addState(new int[]{}, normal);
            return stateListDrawable;
        } catch (Exception e) {
            return null;
        }
    }

    private ColorStateList getTextColor() {
        try {
            // The colours match the states by index: pressed and selected use textColorPre, and
            // the empty fallback set, listed last so it matches only when the others do not, uses
            // textColorNor.
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected},// default
                    new int[]{}};
            int[] colors = new int[]{textColorPre, textColorPre, textColorNor};
            return new ColorStateList(states, colors);
        } catch (Exception e) {
            return null;
        }
    }

}
