package com.zenbefen.android.community.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.community.util.Util;

/**
 * The action bar of the module's screens, built in code: left views (the back button is the
 * left view BACK_ID), a title (text or any view) and numbered menu views on the right. Clicks on
 * left views and menus are reported with their id to the OnMenuClickListener.
 */
public class ActionBarView extends LinearLayout {
	/**
	 * Slot id of the back button; setActionView puts its view under this id, so a click on it
	 * still goes back.
	 */
	public static final int BACK_ID = 200;
	private static final int HEIGHT_DP = 48;

	public interface OnMenuClickListener {
		void onMenuClick(int id, View v);
	}

	private final LinearLayout leftLayout;
	private final FrameLayout titleLayout;
	private final TextView titleView;
	private final LinearLayout menuLayout;
	private final SparseArray<View> leftViews = new SparseArray<View>();
	private final SparseArray<View> menus = new SparseArray<View>();
	private OnMenuClickListener menuClickListener;

	public ActionBarView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// All three parts share this fixed height, so the bar is never lower than 48dp.
		setMinimumHeight(Util.toDip(HEIGHT_DP));

		leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, Util.toDip(HEIGHT_DP)));

		titleLayout = new FrameLayout(context);
		// Width 0 with weight 1 gives the title only the room left by the left views and menus, so
		// a long title is cut with an ellipsis instead of pushing menus off.
		addView(titleLayout, new LayoutParams(0, Util.toDip(HEIGHT_DP), 1f));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		titleLayout.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(HORIZONTAL);
		menuLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, Util.toDip(HEIGHT_DP)));

		addLeftView(BACK_ID, createBackButton(context));
	}

	private static View createBackButton(Context context) {
		Path chevron = new Path();
		// A left-pointing chevron in a 24x24 box, (15,5) to (8,12) to (15,19); PathShape scales
		// the box to the 24dp intrinsic size.
		chevron.moveTo(15, 5);
		chevron.lineTo(8, 12);
		chevron.lineTo(15, 19);
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(chevron, 24, 24));
		arrow.getPaint().setColor(Color.WHITE);
		arrow.getPaint().setStyle(Paint.Style.STROKE);
		arrow.getPaint().setStrokeWidth(2.5f);
		arrow.getPaint().setAntiAlias(true);
		arrow.setIntrinsicWidth(Util.toDip(24));
		arrow.setIntrinsicHeight(Util.toDip(24));
		ImageView back = new ImageView(context);
		back.setImageDrawable(arrow);
		back.setScaleType(ImageView.ScaleType.CENTER);
		back.setContentDescription("返回");
		back.setLayoutParams(new LayoutParams(Util.toDip(HEIGHT_DP), LayoutParams.MATCH_PARENT));
		return back;
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		this.menuClickListener = listener;
	}

	/**
	 * Shows title as the text title.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Shows view in place of the title, placed by gravity in the title area.
	 */
	public void setTitleContent(View view, int gravity) {
		// This also removes titleView, so setTitle shows nothing afterwards.
		titleLayout.removeAllViews();
		titleLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
	}

	/**
	 * Adds view at the left (after the ones there), replacing a left view of the same id.
	 */
	public void addLeftView(int id, View view) {
		put(leftLayout, leftViews, id, view);
	}

	public void removeLeftView(int id) {
		leftLayout.removeView(leftViews.get(id));
		leftViews.remove(id);
	}

	/**
	 * Adds a menu view at the right (after the ones there), replacing a menu of the same id.
	 */
	public void addCustomerMenu(int id, View view) {
		put(menuLayout, menus, id, view);
	}

	/**
	 * Shows view in place of the back button; a click on it acts as the back button.
	 */
	public void setActionView(View view) {
		put(leftLayout, leftViews, BACK_ID, view);
	}

	/**
	 * An id already present keeps its old position (index of the old view); a new id gets index
	 * -1, which appends at the end.
	 */
	private void put(LinearLayout parent, SparseArray<View> views, final int id, View view) {
		View old = views.get(id);
		int index = -1;
		if (old != null) {
			index = parent.indexOfChild(old);
			parent.removeView(old);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Caller-given LinearLayout params are kept; any others, or none, become wrap width, full
		// height, centred vertically.
		if (!(lp instanceof LayoutParams)) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			lp = params;
		}
		parent.addView(view, index, lp);
		views.put(id, view);
		// This replaces any click listener the view had; the click reports the slot id, not the
		// view's own id.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuClickListener.onMenuClick(id, v);
			}
		});
	}
}
