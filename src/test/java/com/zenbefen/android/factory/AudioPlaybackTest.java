/*
 * Places a NewAudioViewLayout in a bare activity and clicks it. The view's clicks only queue start
 * intents; runService hands each one to a single AudioService built on the first, as the system
 * would. Time moves only when idle advances the main looper, so every position and state check
 * depends on the milliseconds idled before it. Seek bar progress counts hundredths of the 10 s
 * track, so 20 means about 2 s played.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.AudioService;
import com.zenbefen.android.community.constants.SharedPreferenceService;
import com.zenbefen.android.community.util.RadioNotification;
import com.zenbefen.android.factory.views.NewAudioViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio control on a screen, clicked as a user would; the service it starts runs the
 * player (given a 10 s URL) and keeps the playback notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    private static final String URL = "http://localhost/a.mp3";
    private Activity activity;
    private NewAudioViewLayout audio;
    private NotificationManager nm;
    private ServiceController<AudioService> service;
    private int startId;

    @Before
    public void setUp() {
        // The URL gets a 10000 ms track with a 500 ms preparation delay before the player is
        // ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 500));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        audio = new NewAudioViewLayout(activity, SharedPreferenceService.getInstance(activity), "9");
        FrameLayout root = new FrameLayout(activity);
        root.addView(audio);
        activity.setContentView(root);
        audio.registerReceiver();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void clickPlaysPausesResumesAndStopsWithNotification() {
        click();
        // With no URL set, a click shows a toast and starts no service.
        assertEquals("播放地址不存在", ShadowToast.getTextOfLatestToast());
        assertNull(startedService());

        audio.setUrl(URL);
        audio.setName("第一期节目");
        audio.setTime("10:00");
        click();
        Intent play = startedService();
        assertEquals("play", play.getStringExtra("state"));
        assertEquals(URL, play.getStringExtra("url"));
        // outLink carries the third constructor argument.
        assertEquals("9", play.getStringExtra("outLink"));
        runService(play);
        // 2600 ms covers the 500 ms preparation plus about 2 s of play, giving progress 20 and a
        // visible pause button in the notification.
        idle(2600);
        assertTrue(AudioService.playing);
        assertEquals(R.drawable.audio_off, image());
        assertEquals(20, seekBar().getProgress());
        View note = notificationView();
        assertEquals("第一期节目", ((TextView) note.findViewById(R.id.notify_title)).getText().toString());
        assertEquals(View.VISIBLE, note.findViewById(R.id.notify_pause).getVisibility());

        click(); // pause
        runService(startedService());
        idle(2000);
        assertFalse(AudioService.playing);
        assertEquals(R.drawable.audio_on, image());
        assertEquals(20, seekBar().getProgress());
        note = notificationView();
        assertEquals(View.GONE, note.findViewById(R.id.notify_pause).getVisibility());

        note.findViewById(R.id.notify_play).performClick(); // resume from the notification
        runService(startedService());
        idle(1000);
        assertTrue(AudioService.playing);
        assertEquals(R.drawable.audio_off, image());
        assertEquals(31, seekBar().getProgress());

        // a call comes in: the audio pauses where it is, and a tap afterwards resumes it
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing pauses playback where it is, and a broadcast whose action is the package name
        // plus .telephone goes out.
        idle(2000);
        assertFalse(AudioService.playing);
        assertEquals(R.drawable.audio_on, image());
        assertEquals(31, seekBar().getProgress());
        assertEquals(View.GONE, notificationView().findViewById(R.id.notify_pause).getVisibility());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> (activity.getPackageName() + ".telephone").equals(i.getAction())));
        click();
        Intent resume = startedService();
        // After a call pause, the click asks for playing rather than play, so progress continues
        // from 31 to 41.
        assertEquals("playing", resume.getStringExtra("state"));
        runService(resume);
        idle(1000);
        assertTrue(AudioService.playing);
        assertEquals(41, seekBar().getProgress());

        // Cancel in the notification ends playback, clears the notification and makes the service
        // stop itself.
        notificationView().findViewById(R.id.notify_cancel).performClick(); // stop
        runService(startedService());
        idle(10);
        assertFalse(AudioService.playing);
        assertEquals(R.drawable.audio_on, image());
        assertNull(shadowOf(nm).getNotification(RadioNotification.NOTIFICATION_ID));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        click(); // after stop a click plays from the start
        assertEquals("play", startedService().getStringExtra("state"));
    }

    @Test
    public void pauseWhilePreparingHoldsThenPlaysToTheEnd() {
        audio.setUrl(URL);
        click();
        runService(startedService());
        // Sent within the 500 ms preparation, the pause leaves the prepared player idle and the
        // position at 0.
        click(); // pause before the player is ready
        runService(startedService());
        idle(1500);
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(service.get(), "mediaPlayer")).isPlaying());
        assertFalse(AudioService.playing);
        assertEquals(0, seekBar().getProgress());
        assertEquals(R.drawable.audio_on, image());

        click(); // resume
        runService(startedService());
        // 5000 ms of play gives 50; the next 6000 ms passes the 10 s end, which resets progress,
        // removes the notification and stops the service.
        idle(5000);
        assertEquals(50, seekBar().getProgress());
        idle(6000); // past the end
        assertFalse(AudioService.playing);
        assertEquals(0, seekBar().getProgress());
        assertEquals(R.drawable.audio_on, image());
        assertNull(shadowOf(nm).getNotification(RadioNotification.NOTIFICATION_ID));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        click(); // the state was cleared: the next click plays again
        assertEquals("play", startedService().getStringExtra("state"));
    }

    @Test
    public void leavingKeepsPlayingWithTipOrStops() {
        audio.setUrl(URL);
        click();
        runService(startedService());
        idle(1000);
        // On the true path the service is not stopped; unregisterReceiver(false) below is what
        // stops it.
        audio.unregisterReceiver(true); // off WiFi the audio goes on in the background
        assertEquals("音频正在后台播放（非WiFi网络）", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStoppedService());

        audio.registerReceiver();
        audio.unregisterReceiver(false);
        assertEquals(AudioService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The shadow only records stopService, so destroy() runs the service's onDestroy, which
        // ends playback and removes the notification.
        service.destroy();
        assertFalse(AudioService.playing);
        assertNull(shadowOf(nm).getNotification(RadioNotification.NOTIFICATION_ID));
    }

    private void click() {
        // The short idle lets work posted by the click run before the next check.
        audio.findViewById(R.id.audio_new_layout).performClick();
        idle(10);
    }

    private Intent startedService() {
        // The shadow application queues start intents instead of delivering them; each call takes
        // the oldest.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    /** Delivers a started intent to the one running service, as the system does. */
    private void runService(Intent intent) {
        if (service == null) {
            // Built from the first intent only; later intents reuse this instance, and startId
            // grows by one per delivery, as a real service's does.
            service = Robolectric.buildService(AudioService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        idle(10);
    }

    private View notificationView() {
        Notification n = shadowOf(nm).getNotification(RadioNotification.NOTIFICATION_ID);
        // Inflates the notification's RemoteViews into a throwaway parent so its buttons can be
        // found and clicked.
        return n.contentView.apply(activity, new FrameLayout(activity));
    }

    private SeekBar seekBar() {
        return audio.findViewById(R.id.audio_seekbar);
    }

    private int image() {
        // Compares by the resource the drawable was created from: audio_on when idle and audio_off
        // while playing.
        return shadowOf(((ImageView) audio.findViewById(R.id.audio_img)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
