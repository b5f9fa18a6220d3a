/*
 * Builds and posts one ongoing media-player notification with a custom RemoteViews layout, filling
 * its title, description and icon from values stored in SharedPreferenceService under keys chosen
 * by the play type. Its buttons start the class of the Context passed to show() as a Service with
 * a "state" extra of "pause", "playing" or "stop", so that context is expected to be the player
 * service. Each show() builds a fresh mRemoteView but reuses one Notification; image callbacks
 * compare against mRemoteView to drop stale results, and remove() clears it and cancels the
 * notification.
 */
package com.zenbefen.android.community.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.SharedPreferenceService;

import java.util.Map;

public class RadioNotification {
    /**
     * A fixed id, so each show() replaces the previous notification and remove() cancels the same
     * one.
     */
    public static final int NOTIFICATION_ID = 0x01;

    private RemoteViews mRemoteView;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private SharedPreferenceService mSharedPreferenceService;

    public RadioNotification(Context context) {
        this.mSharedPreferenceService = SharedPreferenceService.getInstance(context);
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
    }

    /**
     * playing 0 shows the pause button and 1 shows the play button, while other values leave both
     * as the layout defines them; type must not be null, and an unknown type leaves the title,
     * description and icon unset.
     */
    public void show(Context mContext, int playing, String type, String outlink) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.radio_notification_layout);
            // Blank defaults are needed because setTitleAndDesc skips empty values instead of
            // writing them.
            mRemoteView.setTextViewText(R.id.notify_title, "");
            mRemoteView.setTextViewText(R.id.notify_desc, "");
            if (type.equals("vod")) {
                setTitleAndDesc(mContext, mSharedPreferenceService.get("vod_play_program", ""), mSharedPreferenceService.get("vod_play_name", ""));
                loadImg(mContext, mSharedPreferenceService.get("vod_play_logo", ""), R.drawable.app_logo);
            } else if (type.equals("live")) {
                setTitleAndDesc(mContext, mSharedPreferenceService.get("live_play_program", ""), mSharedPreferenceService.get("live_play_name", ""));
                loadImg(mContext, mSharedPreferenceService.get("live_play_logo", ""), R.drawable.app_logo);
            } else if (type.equals("audio")) {
                // Audio reuses the live preference keys and sets no icon image.
                setTitleAndDesc(mContext, mSharedPreferenceService.get("live_play_program", ""), mSharedPreferenceService.get("live_play_name", ""));
            } else if (type.equals("music_center")) {
                setTitleAndDesc(mContext, mSharedPreferenceService.get("musiccenter_paly_name", ""), mSharedPreferenceService.get("musiccenter_paly_singer", ""));
                loadImg(mContext, mSharedPreferenceService.get("musiccenter_paly_indexpic", ""), R.drawable.song_default_pic);
            }

            if (playing == 0) {
                try {
                    Intent intentPause = new Intent(mContext,
                            Class.forName(mContext.getClass().getName()));
                    intentPause.putExtra("state", "pause");
                    // The three PendingIntents differ only in extras, which Android ignores when
                    // matching them, so distinct request codes 1, 0 and 2 keep FLAG_UPDATE_CURRENT
                    // from merging them into one.
                    PendingIntent operationPause = PendingIntent.getService(mContext, 1, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
                    mRemoteView.setViewVisibility(R.id.notify_play, View.GONE);
                    mRemoteView.setViewVisibility(R.id.notify_pause, View.VISIBLE);
                    mRemoteView.setOnClickPendingIntent(R.id.notify_pause, operationPause);
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            if (playing == 1) {
                try {
                    Intent intentPlaying = new Intent(mContext,
                            Class.forName(mContext.getClass().getName()));
                    intentPlaying.putExtra("state", "playing");
                    PendingIntent operationPlaying = PendingIntent.getService(mContext, 0, intentPlaying, PendingIntent.FLAG_UPDATE_CURRENT);
                    mRemoteView.setViewVisibility(R.id.notify_play, View.VISIBLE);
                    mRemoteView.setViewVisibility(R.id.notify_pause, View.GONE);
                    mRemoteView.setOnClickPendingIntent(R.id.notify_play, operationPlaying);
                } catch (Exception e) {
                }
            }

            try {
                Intent intentCancel = new Intent(mContext,
                        Class.forName(mContext.getClass().getName()));
                intentCancel.putExtra("state", "stop");
                PendingIntent operationCancel = PendingIntent.getService(mContext, 2, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteView.setOnClickPendingIntent(R.id.notify_cancel, operationCancel);
            } catch (Exception e) {
            }
            // The same Notification object is kept across calls, so a contentIntent set by an
            // earlier show() stays when this call sets none.
            if (mNotification == null)
                mNotification = new Notification();

            mNotification.icon = R.drawable.app_logo;
            // These flags stop the user from swiping it away; only remove() clears it.
            mNotification.flags =  Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            mNotification.contentView = mRemoteView;
            try {
                if (!TextUtils.isEmpty(outlink)) {
                    Intent intent = null;
                    if (TextUtils.equals(type, "live")) {
                        // outlink is read as "module/Activity?params", e.g. "news/Detail?id=5"
                        // gives activity_w "Detail" and params "id=5", which Go2Util.parseParams
                        // turns into the bundle under "extra"; a malformed link throws and the
                        // outer catch leaves contentIntent unchanged.
                        if (outlink.contains("/") && outlink.contains("?")) {
                            String[] array = outlink.split("/");
                            String[] array2 = array[1].split("\\?");
                            String module = array[0];//模块
                            String activity_w = array2[0];
                            String params = array2[1];
                            Map<String, String> map = Go2Util.parseParams(params);
                            intent = new Intent(mContext, ReflectUtil.getClass(Go2Util.getActivityName(activity_w)));
                            Bundle bundle = new Bundle();
                            if (map != null) {
                                for (String key : map.keySet()) {
                                    bundle.putString(key, map.get(key));
                                }
                            }
                            intent.putExtra("extra", bundle);
                        }
                    } else if (TextUtils.equals(type, "audio")) {
                        // For audio the outlink is passed as the "id" of the NewsDetail activity.
                        intent = new Intent(mContext, ReflectUtil.getClass(Go2Util.getActivityName("NewsDetail")));
                        intent.putExtra("id", outlink);
                    }
                    if (intent != null) {
                        mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }
            } catch (Exception e) {
            }
            // Posting happens only inside the SDK check, so older devices never see the
            // notification.
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    private void setTitleAndDesc(Context context, String title, String desc) {
        if (!TextUtils.isEmpty(title)) {
            mRemoteView.setTextViewText(R.id.notify_title, title);
        }
        if (!TextUtils.isEmpty(desc)) {
            mRemoteView.setTextViewText(R.id.notify_desc, desc);
        }
    }

    /**
     * An empty url sets the default icon at once; otherwise a 55dp square version of the image is
     * requested.
     */
    private void loadImg(Context mContext, String url, int default_id) {
        if (TextUtils.isEmpty(url)) {
            mRemoteView.setImageViewResource(R.id.notify_icon, default_id);
        } else {
            // The image arrives later, so the callback posts the notification again to show it,
            // unless remove() or a newer show() came first. If loading fails, the icon keeps
            // whatever the layout had.
            final RemoteViews views = mRemoteView;
            ImageLoaderUtil.loadingImg(mContext, Util.getImageUrlByWidthHeight(url, Util.dip2px(55), Util.dip2px(55)), new ImageLoaderUtil.LoadingImageListener() {
                @Override
                public <T> void onResourceReady(T resource) {
                    if (views != mRemoteView) {
                        return;
                    }
                    mRemoteView.setImageViewBitmap(R.id.notify_icon, (Bitmap) resource);
                    if (mNotification != null) {
                        // Reposting the reused Notification is needed because its contentView is
                        // this same RemoteViews, so the new bitmap only appears after another
                        // notify.
                        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }
    }

    public void remove() {
        // Clearing mRemoteView before cancelling makes any image callback still pending fail its
        // identity check, so it cannot repost the notification; mNotification is kept for the next
        // show().
        mRemoteView = null;
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

}
