package com.zenbefen.android.community.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenbefen.android.community.base.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures over HTTP on worker threads and shows them on the main thread, keeping the
 * latest ones in memory. Loading can be held back while a list flings (pause/resume).
 */
public class ImageLoaderUtil {
    /** Placeholder drawable shown while a picture loads. */
    public static final int loading_50 = R.drawable.loading_50;

    /** Keys of the map form of loadingImg. */
    public static final String IMAGE_URL = "image_url";
    /** "w,h" size of the picture on the server (informative). */
    public static final String ORIGINAL_WIDTH_HEIGHT = "original_width_height";
    /** "w,h" size the picture is shown at; it is decoded no larger than needed for it. */
    public static final String WIDTH_HEIGHT = "width_height";
    /** Drawable resource id shown first (and kept when loading fails). */
    public static final String PLEASE_HOLDER = "please_holder";

    /** Told the outcome of a load: the Bitmap, or a failure. Called on the main thread. */
    public interface LoadingImageListener {
        <T> void onResourceReady(T resource);

        void onLoadFailed();
    }

    private static final int TIMEOUT_MS = 15000;
    /**
     * Three worker threads. Further loads queue behind them, and a load waiting in waitWhilePaused
     * keeps its thread, so queued loads wait too.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * The bound is bytes, not entries: 8 * 1024 * 1024 = 8 MiB. For example, a 200x200 ARGB_8888
     * bitmap weighs 160,000 bytes. The least recently used entries go first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URL each ImageView waits for (main thread only). */
    private static final Map<ImageView, String> BOUND = new WeakHashMap<ImageView, String>();
    private static final Object PAUSE_LOCK = new Object();
    private static boolean paused;

    /**
     * Loads url and hands the Bitmap to listener.
     */
    public static void loadingImg(Context context, String url, LoadingImageListener listener) {
        load(url, 0, 0, null, listener);
    }

    /**
     * Shows the drawable resId in imageView (the only caller passes no default: 0).
     */
    public static void loadingImg(Context context, int resId, ImageView imageView, int defaultResId) {
        // Unbind first, so a load still running for this view cannot later replace resId.
        BOUND.remove(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * Shows the PLEASE_HOLDER drawable in imageView, then the picture at IMAGE_URL (if any) sized
     * for WIDTH_HEIGHT. listener, when not null, is told the outcome of the load.
     */
    public static void loadingImg(Context context, ImageView imageView, HashMap<String, Object> map,
            LoadingImageListener listener) {
        Object holder = map.get(PLEASE_HOLDER);
        if (holder != null) {
            imageView.setImageResource((Integer) holder);
        } else {
            imageView.setImageDrawable(null);
        }
        Object url = map.get(IMAGE_URL);
        if (url == null || TextUtils.isEmpty(url.toString())) {
            // Unbind, so an earlier load for this view cannot replace the placeholder.
            BOUND.remove(imageView);
            return;
        }
        // WIDTH_HEIGHT is required once a URL is given. A missing or malformed value throws here,
        // before anything loads.
        int[] size = parseSize(map.get(WIDTH_HEIGHT));
        load(url.toString(), size[0], size[1], imageView, listener);
    }

    /** Holds back the loads not yet started until resume. */
    public static void pause() {
        synchronized (PAUSE_LOCK) {
            paused = true;
        }
    }

    /** Lets held-back loads go on. */
    public static void resume() {
        synchronized (PAUSE_LOCK) {
            paused = false;
            PAUSE_LOCK.notifyAll();
        }
    }

    /**
     * "300,200" gives {300, 200}. Extra parts are ignored. Fewer than two parts throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private static int[] parseSize(Object value) {
        String[] parts = value.toString().split(",");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private static void load(final String url, final int width, final int height, final ImageView imageView,
            final LoadingImageListener listener) {
        // The size is part of the key, so one URL shown at two sizes is cached twice:
        // "url#300x200" and "url#0x0" for the listener-only form.
        final String key = url + "#" + width + "x" + height;
        if (imageView != null) {
            // Bound before the cache check, so the last call on a view wins over any load still
            // running for it.
            BOUND.put(imageView, key);
        }
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            // A cache hit is delivered at once on the calling thread, so callers must be on the
            // main thread like BOUND.
            deliver(key, cached, imageView, listener);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // The wait runs on the worker, so pause only holds back loads not yet started;
                    // a download already under way finishes.
                    waitWhilePaused();
                    bitmap = decode(download(url), width, height);
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                } catch (InterruptedException e) {
                    // Restore the interrupt flag. The bitmap stays null, so the listener hears a
                    // failure.
                    Thread.currentThread().interrupt();
                }
                if (bitmap != null) {
                    CACHE.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                // deliver touches views and BOUND, so it must run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(key, result, imageView, listener);
                    }
                });
            }
        });
    }

    /** Main thread: shows the picture if the view still waits for it, and tells the listener. */
    private static void deliver(String key, Bitmap bitmap, ImageView imageView, LoadingImageListener listener) {
        // A recycled view bound to another key ignores this result. The listener is told either
        // way.
        if (imageView != null && key.equals(BOUND.get(imageView))) {
            // Unbound on failure too, leaving the placeholder in place.
            BOUND.remove(imageView);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        if (listener != null) {
            if (bitmap != null) {
                listener.onResourceReady(bitmap);
            } else {
                listener.onLoadFailed();
            }
        }
    }

    private static void waitWhilePaused() throws InterruptedException {
        synchronized (PAUSE_LOCK) {
            while (paused) {
                PAUSE_LOCK.wait();
            }
        }
    }

    /**
     * The whole body is buffered because decode reads the same bytes twice, once for bounds and
     * once for pixels. On an HTTP error status, getInputStream throws IOException.
     */
    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Decodes data, halving the size while the picture stays at least width x height. */
    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With no target size (0), the picture decodes at full size.
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Powers of two only. For 1000x800 into 300x200: 500x400 still fits, so sample = 2;
            // 250 < 300 stops. The result decodes at 500x400.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
