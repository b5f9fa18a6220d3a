/*
 * Applies skin-aware styling to views and builds state-dependent drawables and colours. Most
 * setters apply a resource or asset to a view. When the Context implements IDynamicNewView, they
 * also register the view with an attribute name and the resource id or asset name through
 * dynamicAddView. switchTheme either loads the skin file from external storage through SkinManager
 * or restores the default theme, guarded by a static flag. Asset images are decoded as .png,
 * turned into nine-patch or plain drawables and combined into StateListDrawable selectors, while
 * getString and getColor read per-module JSON overrides from external storage and cache them in
 * static maps.
 */
package com.zenbefen.android.community.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.dingdone.base.context.DDApplication;
import com.zenbefen.android.community.theme.IDynamicNewView;
import com.zenbefen.android.community.theme.ILoaderListener;
import com.zenbefen.android.community.theme.SkinManager;
import com.zenbefen.android.factory.views.CustomToast;
import com.zenbefen.android.factory.views.MMProgress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ThemeUtil {
	/**
	 * Root of external storage with a trailing slash; the skin file and the string/ and color/
	 * JSON folders are all resolved under it.
	 */
	public static final String SKIN_DIR = Environment.getExternalStorageDirectory() + "/";
	public static final String SKIN_NAME = "HogeTheme.skin";
	public static final String STRING_DIR = "string/";
	public static final String COLOR_DIR = "color/";
	public static final String IMAGE_PNG = ".png";
	public static final String IMAGE_JPG = ".jpg";

	/**
	 * Progress dialog created in the loader's onStart and dismissed in onSuccess or onFailed; it
	 * is a static field so those separate callbacks of the anonymous listener share it.
	 */
	private static ProgressDialog dialog;

	/**
	 * Re-entry guard for switchTheme: set before any work starts and cleared only when a load
	 * reports success or failure, or right after a restore.
	 */
	private static boolean IS_SWITCH_THEME = false;

	public static void switchTheme(final Context mContext) {

		// A call made while a load is still in flight returns here without doing anything.
		if (IS_SWITCH_THEME) {
			return;
		}
		IS_SWITCH_THEME = true;
		// With no external skin active the skin file is loaded; otherwise this same call restores
		// the default theme, so one method serves both directions.
		if (!SkinManager.getInstance().isExternalSkin()) {
			File skin = new File(SKIN_DIR + SKIN_NAME);
			SkinManager.getInstance().load(skin.getAbsolutePath(), new ILoaderListener() {

				@Override
				public void onStart() {
					dialog = MMProgress.showProgressDlg(mContext, "", "正在努力切换主题...", true, false, null);
				}

				@Override
				public void onSuccess() {
					IS_SWITCH_THEME = false;
					MMProgress.dismissProgress(dialog);
					CustomToast.showToast(mContext, "切换主题成功", 0, 101);
				}

				@Override
				public void onFailed() {
					IS_SWITCH_THEME = false;
					MMProgress.dismissProgress(dialog);
					CustomToast.showToast(mContext, "切换主题失败", 0, 101);
				}
			});
		} else {
			CustomToast.showToast(mContext, "还原主题成功", 0, 101);
			SkinManager.getInstance().restoreDefaultTheme();
			IS_SWITCH_THEME = false;
		}
	}


	/**
	 * 设置实心圆角矩形
	 */
	public static void setSolideBg(View view, int color, int corner) {
		view.setBackgroundDrawable(getDrawableOfSolide(color, corner));
	}

	/**
	 * 设置实心圆角矩形
	 */
	public static Drawable getDrawableOfSolide(int color, int corner) {
		// The eight radii are x/y pairs for the four corners, all set to corner; for example,
		// corner 10 rounds every corner by 10 px.
		GradientDrawable normal_drawable = new GradientDrawable();
		normal_drawable.setColor(color);
		normal_drawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner,});

		// Pressed-state copy with the same shape but a fixed grey fill, so only the colour changes
		// on touch.
		GradientDrawable button_gd_pre = new GradientDrawable();
		button_gd_pre.setColor(0xffc6c5c6);
		button_gd_pre.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner,});

		// The two-argument overload passes canFocused false, so only the pressed and selected
		// states show the grey.
		return getButtonSelector(button_gd_pre, normal_drawable);
	}

	/**
	 * 设置空心圆角矩形
	 */
	public static void setStrokeBg(View view, int color, int corner) {
		view.setBackgroundDrawable(getDrawableOfStroke(color, corner));
	}

	/**
	 * 空心圆角矩形
	 */
	public static Drawable getDrawableOfStroke(int strokeColor, int corner) {
		// White fill with a border of width Util.toDip(1) in the given colour; unlike the solid
		// version, no pressed state is added.
		GradientDrawable normal_drawable = new GradientDrawable();
		normal_drawable.setColor(Color.WHITE);
		normal_drawable.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner,});
		normal_drawable.setStroke(Util.toDip(1), strokeColor);
		return normal_drawable;
	}

	public static void setAssetsDrawable(Context mContext, View view, String fileName, int defaule) {
		// Appends .png when it is missing, e.g. "logo" becomes "logo.png"; this completed name is
		// also the one registered below.
		if (!fileName.endsWith(IMAGE_PNG)) {
			fileName += IMAGE_PNG;
		}
		Drawable drawable = getDrawableFromAssets(fileName);
		// An ImageView gets the drawable as its image; any other view gets it as background.
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "assetsDrawable", fileName, 0);
		}
	}

	public static void setTabSelector(Context mContext, ImageView view, String module_Id) {
		// Builds both asset names from the module id, e.g. id "7" gives module_7_press and
		// module_7; each gets .png on load and falls back to the loading_50 resource if missing.
		view.setImageDrawable(getSelecorDrawableByAssets("module_" + module_Id + "_press",
				"module_" + module_Id));

		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "tabselector", module_Id,
					ImageLoaderUtil.loading_50);
		}
	}

	@SuppressWarnings("deprecation")
	public static void setGifResource(Context mContext, View view, int rid) {
		if (view instanceof GifView) {
			// A GifView is given the raw resource only when no external skin is active; either way
			// the view is still registered below.
			if (!SkinManager.getInstance().isExternalSkin()) {
				((GifView) view).setGifImage(mContext.getResources().openRawResource(rid));
			}
		} else if (view instanceof ImageView) {
			ImageLoaderUtil.loadingImg(mContext, rid, (ImageView) view, 0);
		}
		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "gif", rid);
		}
	}

	public static void setImageResource(Context mContext, ImageView view, int rid) {
		view.setImageResource(rid);
		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "src", rid);
		}
	}

	public static void setBackground(Context mContext, View view, int rid) {
		view.setBackgroundResource(rid);
		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "background", rid);
		}
	}

	public static void setTextColor(Context mContext, TextView view, int rid) {
		// getColorStateList keeps any per-state colours defined in the resource, not just its
		// default colour.
		view.setTextColor(mContext.getResources().getColorStateList(rid));
		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "textColor", rid);
		}
	}

	public static void setDrawableLeft(Context mContext, TextView view, int rid) {
		Drawable drawable = mContext.getResources().getDrawable(rid);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// getCompoundDrawables returns left, top, right, bottom; the other three are passed back
		// unchanged so only one slot is replaced.
		Drawable[] myImage = view.getCompoundDrawables();
		view.setCompoundDrawables(drawable, myImage[1], myImage[2], myImage[3]);

		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "drawableLeft", rid);
		}
	}

	public static void setDrawableTop(Context mContext, TextView view, int rid) {
		Drawable drawable = mContext.getResources().getDrawable(rid);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size before it is attached.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		Drawable[] myImage = view.getCompoundDrawables();
		view.setCompoundDrawables(myImage[0], drawable, myImage[2], myImage[3]);

		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "drawableTop", rid);
		}
	}

	public static void setDrawableRight(Context mContext, TextView view, int rid) {
		Drawable drawable = mContext.getResources().getDrawable(rid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		Drawable[] myImage = view.getCompoundDrawables();
		view.setCompoundDrawables(myImage[0], myImage[1], drawable, myImage[3]);

		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "drawableRight", rid);
		}
	}

	public static void setDrawableBottom(Context mContext, TextView view, int rid) {
		Drawable drawable = mContext.getResources().getDrawable(rid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		Drawable[] myImage = view.getCompoundDrawables();
		view.setCompoundDrawables(myImage[0], myImage[1], myImage[2], drawable);

		if (mContext instanceof IDynamicNewView) {
			((IDynamicNewView) mContext).dynamicAddView(view, "drawableBottom", rid);
		}
	}

	public static ColorStateList getTextColorSelector(int pressed, int normal) {
		// ColorStateList uses the first state set that matches, and colors[i] pairs with
		// states[i]. Example: an enabled, focused, unpressed view skips row 0, matches row 1 and
		// gets pressed; an enabled, unfocused view reaches row 2 and gets normal.
		int[] colors = new int[]{pressed, pressed, normal, pressed, normal, normal};
		int[][] states = new int[6][];
		states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
		states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
		states[2] = new int[]{android.R.attr.state_enabled};
		// Reached only by views that are not enabled, since every enabled view stops at row 2 or
		// earlier.
		states[3] = new int[]{android.R.attr.state_focused};
		states[4] = new int[]{android.R.attr.state_window_focused};
		// The empty set matches any state and serves as the final fallback.
		states[5] = new int[]{};
		return new ColorStateList(states, colors);
	}

	/**
	 * 图像选择器
	 */
	public static StateListDrawable getButtonSelector(Drawable pressed, Drawable normal) {
		return getButtonSelector(pressed, normal, false);
	}

	/**
	 * 图像选择器，canFocused 为 true 时 focused、checked 状态也使用 pressed 图
	 */
	public static StateListDrawable getButtonSelector(Drawable pressed, Drawable normal, boolean canFocused) {
		// StateListDrawable also picks the first matching entry in the order added, so the
		// specific states are added first.
		StateListDrawable stateListDrawable = new StateListDrawable();
		try {
			if (canFocused) {
				stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
				stateListDrawable.addState(new int[]{android.R.attr.state_checked}, pressed);
			}

			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
			stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);

			// The empty state matches everything and must stay last, or it would hide every entry
			// added after it.
			stateListDrawable.addState(new int[]{}, normal);
		} catch (Exception e) {
			try {
				// On failure every state falls back to the default_pic asset; if that asset is
				// missing too, getDrawableFromAssets returns the loading_50 resource.
				stateListDrawable.addState(new int[]{}, getDrawableFromAssets("default_pic"));
			} catch (Exception e2) {
				// 忽略
			}
		}
		return stateListDrawable;
	}


	public static StateListDrawable getSelecorDrawableByAssets(String pressedname, String normalname) {
		Drawable pressed = getDrawableFromAssets(pressedname);
		Drawable normal = getDrawableFromAssets(normalname);
		// Passing true makes focused and checked views show the pressed image as well.
		return getButtonSelector(pressed, normal, true);
	}

	/**
	 * 从assets中获取drawable，自动判断是否是9图
	 *
	 * @param filename 可以带或不带.png
	 * @return 如果没有指定图片找到，返回默认图片
	 */
	public static Drawable getDrawableFromAssets(String filename) {
		Drawable drawable = null;
		// getBitmapFromAssets appends .png itself and returns null on any read or decode error.
		Bitmap bitmap = getBitmapFromAssets(filename);
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			// A bitmap with a valid nine-patch chunk becomes a stretchable NinePatchDrawable with
			// zero padding; anything else is drawn as a plain BitmapDrawable.
			if (!NinePatch.isNinePatchChunk(chunk)) {
				drawable = new BitmapDrawable(bitmap);
			} else {
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			}
			if (drawable != null) {
				return drawable;
			}
		}
		// Reached when the asset is missing or unreadable; the loading_50 resource is returned
		// instead of null.
		return DDApplication.getApp().getResources().getDrawable(ImageLoaderUtil.loading_50);
	}

	/**
	 * 从assets中获取bitmap
	 *
	 * @param filename 可以带或不带.png
	 * @return 如果没有指定图片找到，返回null
	 */
	public static Bitmap getBitmapFromAssets(String filename) {
		Bitmap bmp = null;
		if (!filename.endsWith(IMAGE_PNG)) {
			filename += IMAGE_PNG;
		}

		InputStream is = null;
		// Any exception, including a missing file, leaves bmp null; the finally block closes the
		// stream whether or not decoding worked.
		try {
			is = DDApplication.getApp().getResources().getAssets().open(filename);
			bmp = Util.getBitMapFromInputStream(is);
		} catch (Exception e) {
			// 找不到或解析失败时返回null
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
		return bmp;
	}

	public static void recycleBitmap(Bitmap bm) {
		if (bm != null) {
			bm.recycle();
		}
	}

	/**
	 * Cache of string overrides keyed by module sign; each value maps keys to text and is shared
	 * by every caller.
	 */
	public static Map<String, Map<String, String>> stringMap = new HashMap<String, Map<String, String>>();

	public static String getString(Context c, String sign, String key) {
		String value;

		Map<String, String> map = stringMap.get(sign);
		if (map == null) {
			// Example path: sign "home" reads <external storage>/string/module_home.json. A null
			// map is not cached, so a missing file is read again on every call.
			map = ConfigureUtils.toMap(FileHelper.readFromSDCard(SKIN_DIR + STRING_DIR + "module_" + sign + ".json"));
			if (map != null) {
				stringMap.put(sign, map);
			}
		}

		value = ConfigureUtils.getMultiValue(map, key, "");
		// An empty override falls back to the app string resource named by the key, looked up
		// through ReflectResourceUtil.
		if (TextUtils.isEmpty(value)) {
			value = c.getString(ReflectResourceUtil.getStringId(c, key));
		}

		return value;
	}

	/**
	 * The same per-module cache as stringMap, but for colour strings read from the color/ folder.
	 */
	public static Map<String, Map<String, String>> colorMap = new HashMap<String, Map<String, String>>();

	public static int getColor(Context c, String sign, String key) {
		int color;


		Map<String, String> map = colorMap.get(sign);
		if (map == null) {
			map = ConfigureUtils.toMap(FileHelper.readFromSDCard(SKIN_DIR + COLOR_DIR + "module_" + sign + ".json"));
			if (map != null) {
				colorMap.put(sign, map);
			}
		}

		String colorstr = ConfigureUtils.getMultiValue(map, key, "");


		if (!TextUtils.isEmpty(colorstr)) {
			// Accepts forms such as "#RRGGBB" or "#AARRGGBB"; text that Color.parseColor cannot
			// read throws IllegalArgumentException to the caller.
			color = Color.parseColor(colorstr);
		} else {
			// Without an override, the app colour resource named by the key is used.
			color = c.getResources().getColor(ReflectResourceUtil.getColorId(c, key));
		}

		return color;
	}

}
