package com.zenbefen.android.community.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.dingdone.base.context.DDApplication;
import com.zenbefen.android.community.util.ThemeUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 换肤管理：从皮肤文件（带 resources.arsc 的 apk 格式资源包）加载资源，并按皮肤重绘所有登记过的控件。
 * 皮肤里的资源按 app 资源的类型和名字查找，皮肤里没有的仍用 app 自己的资源。
 */
public class SkinManager {

	private static SkinManager instance;

	/** The application whose resources are the default theme. */
	private final Context app;
	/**
	 * Skin switches and view updates are posted here so they run on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Registered views (held weakly) and, per view, what to apply for each attribute. */
	private final Map<View, Map<String, SkinItem>> skinViews = new WeakHashMap<View, Map<String, SkinItem>>();

	/**
	 * Null means the default theme; set only on the main thread, together with skinPackage.
	 */
	private Resources skinResources;
	private String skinPackage;

	private SkinManager(Context app) {
		this.app = app;
	}

	/**
	 * The instance belongs to the running application; a new application (as in each test) gets a
	 * fresh one.
	 */
	public static synchronized SkinManager getInstance() {
		Context app = DDApplication.getApp();
		// Compared by identity, so an instance never outlives the application it was made for.
		if (instance == null || instance.app != app) {
			instance = new SkinManager(app);
		}
		return instance;
	}

	public boolean isExternalSkin() {
		return skinResources != null;
	}

	/**
	 * Loads the skin file off the main thread; on the main thread it then becomes the current skin
	 * and every registered view is redrawn. A missing or unreadable file calls onFailed.
	 */
	public void load(final String skinPath, final ILoaderListener listener) {
		// Runs on the calling thread before loading starts.
		listener.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One-slot array so openSkin can hand back the package name along with the
				// Resources.
				final String[] pkg = new String[1];
				final Resources res = openSkin(skinPath, pkg);
				// The fields change only on the main thread, so views are never redrawn from the
				// loader thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the current skin, default or external, stays in use.
						if (res == null) {
							listener.onFailed();
							return;
						}
						skinResources = res;
						skinPackage = pkg[0];
						applyAll();
						listener.onSuccess();
					}
				});
			}
		}, "SkinLoader").start();
	}

	/**
	 * 还原默认主题
	 */
	public void restoreDefaultTheme() {
		skinResources = null;
		skinPackage = null;
		// Every registered view is redrawn from the app's own resources.
		applyAll();
	}

	public void addSkinView(View view, String attr, int resId) {
		addSkinView(view, attr, null, resId);
	}

	/**
	 * Remembers what to apply to the view for this attribute (replacing an earlier registration of
	 * the same attribute) and applies it now.
	 */
	public void addSkinView(View view, String attr, String name, int defaultResId) {
		// A view registered again keeps its other attributes; only the same attribute is replaced.
		Map<String, SkinItem> items = skinViews.get(view);
		if (items == null) {
			// Insertion order is kept, so attributes are reapplied in the order they were
			// registered.
			items = new LinkedHashMap<String, SkinItem>();
			skinViews.put(view, items);
		}
		SkinItem item = new SkinItem(attr, name, defaultResId);
		items.put(attr, item);
		apply(view, item);
	}

	private void applyAll() {
		// The keys are copied because the weak map may drop collected views while it is read; the
		// copy also holds each view strongly, so the get below is never null.
		for (View view : new ArrayList<View>(skinViews.keySet())) {
			for (SkinItem item : skinViews.get(view).values()) {
				apply(view, item);
			}
		}
	}

	private void apply(View view, SkinItem item) {
		String attr = item.attr;
		// attr must not be null. src, textColor and the drawable sides cast the view, so
		// registering them on another view type throws ClassCastException.
		if ("src".equals(attr)) {
			((ImageView) view).setImageDrawable(getDrawable(item.resId));
		} else if ("background".equals(attr)) {
			view.setBackgroundDrawable(getDrawable(item.resId));
		} else if ("textColor".equals(attr)) {
			applyTextColor((TextView) view, item.resId);
		} else if (attr.startsWith("drawable")) {
			// A name other than drawableLeft, Top, Right or Bottom loads the drawable but changes
			// nothing.
			applyCompound((TextView) view, attr, item.resId);
		} else if ("gif".equals(attr)) {
			applyGif(view, item.resId);
		} else if ("assetsDrawable".equals(attr)) {
			// name is an asset file name; resId is only the fallback, 0 for none.
			Drawable drawable = getAssetsDrawable(item.name, item.resId);
			// Null only when no asset and no fallback exist; the view then keeps what it shows.
			if (drawable != null) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageDrawable(drawable);
				} else {
					view.setBackgroundDrawable(drawable);
				}
			}
		} else if ("tabselector".equals(attr)) {
			// Names are built from item.name, e.g. "home" reads module_home_press and module_home,
			// each with ThemeUtil.IMAGE_PNG added.
			Drawable pressed = getAssetsDrawable("module_" + item.name + "_press", item.resId);
			Drawable normal = getAssetsDrawable("module_" + item.name, item.resId);
			((ImageView) view).setImageDrawable(ThemeUtil.getButtonSelector(pressed, normal, true));
		}
	}

	/**
	 * The value may be a colour resource (a colour state list too) or a colour value.
	 */
	private void applyTextColor(TextView view, int resId) {
		// A value that is not an app resource id is used as the colour itself, e.g. 0xFF333333.
		if (!isAppResource(resId)) {
			view.setTextColor(resId);
			return;
		}
		int skinId = getSkinId(resId);
		ColorStateList colors = null;
		if (skinId != 0) {
			// If the skin's entry cannot be read as colours, the app's colour is used.
			try {
				colors = skinResources.getColorStateList(skinId);
			} catch (Resources.NotFoundException e) {
				colors = null;
			}
		}
		if (colors == null) {
			colors = app.getResources().getColorStateList(resId);
		}
		view.setTextColor(colors);
	}

	private void applyCompound(TextView view, String attr, int resId) {
		Drawable drawable = getDrawable(resId);
		// setCompoundDrawables draws nothing sensible without bounds; the minimum size is used.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The other three sides keep their current drawables.
		Drawable[] d = view.getCompoundDrawables();
		if ("drawableLeft".equals(attr)) {
			view.setCompoundDrawables(drawable, d[1], d[2], d[3]);
		} else if ("drawableTop".equals(attr)) {
			view.setCompoundDrawables(d[0], drawable, d[2], d[3]);
		} else if ("drawableRight".equals(attr)) {
			view.setCompoundDrawables(d[0], d[1], drawable, d[3]);
		} else if ("drawableBottom".equals(attr)) {
			view.setCompoundDrawables(d[0], d[1], d[2], drawable);
		}
	}

	private void applyGif(View view, int resId) {
		int skinId = getSkinId(resId);
		InputStream in = skinId != 0 ? skinResources.openRawResource(skinId)
				: app.getResources().openRawResource(resId);
		if (view instanceof GifView) {
			((GifView) view).setGifImage(in);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(Drawable.createFromStream(in, null));
		}
	}

	/**
	 * The skin's drawable of the same type and name as the app resource, or the app's own.
	 */
	private Drawable getDrawable(int resId) {
		// Only NotFoundException falls back; the app resource is then used.
		int skinId = getSkinId(resId);
		if (skinId != 0) {
			try {
				return skinResources.getDrawable(skinId);
			} catch (Resources.NotFoundException e) {
				// 皮肤里的资源不可用，用默认资源
			}
		}
		return app.getResources().getDrawable(resId);
	}

	/**
	 * 在皮肤包里查找与 app 资源同类型、同名的资源，没有皮肤或皮肤里没有时返回 0
	 */
	private int getSkinId(int resId) {
		// With no skin, or for a plain colour value, there is no skin counterpart.
		if (skinResources == null || !isAppResource(resId)) {
			return 0;
		}
		Resources res = app.getResources();
		String entry = res.getResourceEntryName(resId);
		String type = res.getResourceTypeName(resId);
		// Matched by type and entry name, e.g. app drawable/tab_home finds drawable/tab_home in
		// skinPackage; 0 when absent.
		return skinResources.getIdentifier(entry, type, skinPackage);
	}

	private boolean isAppResource(int resId) {
		try {
			// Called only for its exception: NotFoundException means resId is not an app id.
			app.getResources().getResourceTypeName(resId);
			return true;
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	/**
	 * A png from the skin's assets, else from the app's assets, else the default drawable resource
	 * (null when there is none).
	 */
	private Drawable getAssetsDrawable(String name, int defaultResId) {
		// The suffix is added once; a name that already ends with it is used as it is.
		String fileName = name.endsWith(ThemeUtil.IMAGE_PNG) ? name : name + ThemeUtil.IMAGE_PNG;
		Drawable drawable = null;
		if (skinResources != null) {
			drawable = readAsset(skinResources, fileName);
		}
		if (drawable == null) {
			drawable = readAsset(app.getResources(), fileName);
		}
		// 0 means there is no fallback resource.
		if (drawable == null && defaultResId != 0) {
			drawable = getDrawable(defaultResId);
		}
		return drawable;
	}

	private static Drawable readAsset(Resources res, String fileName) {
		InputStream in = null;
		try {
			in = res.getAssets().open(fileName);
			// Any failure, a missing file included, gives null so the next source is tried.
			return Drawable.createFromResourceStream(res, null, in, fileName);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// 忽略
				}
			}
		}
	}

	/**
	 * Opens the file as a resource package; pkg[0] receives its package name. Null when the file is
	 * missing or is not a resource package.
	 */
	private Resources openSkin(String path, String[] pkg) {
		try {
			// Rejects files that are not packages before AssetManager is touched.
			PackageInfo info = app.getPackageManager().getPackageArchiveInfo(path, 0);
			if (info == null) {
				return null;
			}
			// A new AssetManager to which only the skin's path is added.
			AssetManager assets = AssetManager.class.newInstance();
			// addAssetPath is hidden API, reached by reflection; it returns 0 when the path cannot
			// be added.
			Object cookie = AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
			if ((Integer) cookie == 0) {
				return null;
			}
			Resources res = app.getResources();
			pkg[0] = info.packageName;
			// Uses the app's display metrics and configuration, so skin resources resolve the same
			// density and locale qualifiers.
			return new Resources(assets, res.getDisplayMetrics(), res.getConfiguration());
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * What to apply to one attribute of a registered view.
	 */
	private static class SkinItem {
		final String attr;
		final String name;
		final int resId;

		SkinItem(String attr, String name, int resId) {
			this.attr = attr;
			this.name = name;
			this.resId = resId;
		}
	}
}
