/*
 * Plays one URL at a time through a single MediaPlayer, driven by commands in onStartCommand. play
 * releases any earlier player and prepares the new one asynchronously, and onPrepared starts it
 * only if the static playing flag is still true. Each state change goes out as a broadcast limited
 * to this package, together with a notification refresh. A handler loop reports progress every
 * second until pause, release or completion stops it.
 */
package com.zenbefen.android.community.constants;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenbefen.android.community.util.RadioNotification;

/**
 * 音频播放服务：用 MediaPlayer 播放 url，广播播放进度（&lt;包名&gt;.progress）、状态（&lt;包名&gt;.media.state）
 * 和播放完成（&lt;包名&gt;.complete），播放期间在通知栏显示播放控制；来电时暂停并广播 &lt;包名&gt;.telephone。
 * <p>
 * Intent extra "state": "play"（带 "url" 和 "outLink"）、"pause"、"playing"（继续播放）、"stop"。
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** Notification type passed to RadioNotification ("audio" when not set). */
    public static String MODE;
    /** True while a URL is playing (or about to start), false when paused, stopped or finished. */
    public static boolean playing = false;

    /**
     * Progress period in milliseconds; a 90-second track gives about 90 progress broadcasts.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private MediaPlayer mediaPlayer;
    /**
     * False from creation until onPrepared and reset by release; it guards the calls that need a
     * prepared player (getCurrentPosition, getDuration, pause, start).
     */
    private boolean prepared;
    private String outLink;
    private RadioNotification notification;
    private final Handler handler = new Handler();
    private PhoneStateListener callListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while all three conditions hold, so clearing playing or
            // releasing the player ends the loop at its next run.
            if (mediaPlayer != null && prepared && playing) {
                Intent intent = newBroadcast(".progress");
                intent.putExtra("position", (long) mediaPlayer.getCurrentPosition());
                intent.putExtra("total", (long) mediaPlayer.getDuration());
                sendBroadcast(intent);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new RadioNotification(this);
        // A call that rings or is taken pauses the playing audio, as "pause" does.
        callListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int callState, String number) {
                if (callState != TelephonyManager.CALL_STATE_IDLE && playing) {
                    pause();
                    sendBroadcast(newBroadcast(".telephone"));
                }
            }
        };
        // The listener is removed again with LISTEN_NONE in onDestroy.
        telephony().listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing or unknown state matches no branch and changes nothing.
        String state = intent.getStringExtra("state");
        if ("play".equals(state)) {
            play(intent.getStringExtra("url"), intent.getStringExtra("outLink"));
        } else if ("pause".equals(state)) {
            pause();
        } else if ("playing".equals(state)) {
            resume();
        } else if ("stop".equals(state)) {
            stop();
        }
        // With START_NOT_STICKY, a service the system kills is not restarted until a new command
        // arrives.
        return START_NOT_STICKY;
    }

    /**
     * (Re)starts the player on the URL; it starts playing once prepared.
     */
    private void play(String url, String outLink) {
        // Releasing first drops the previous player and its progress loop, so a second "play"
        // never leaves two players running.
        release();
        // A null or empty URL stops the whole service instead of playing.
        if (TextUtils.isEmpty(url)) {
            stop();
            return;
        }
        this.outLink = outLink;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            return;
        }
        // playing is set before preparation ends so that onPrepared starts playback; a pause that
        // arrives in between clears it again.
        playing = true;
        sendState("playing");
        // The notification gets button state 0 while playing and 1 when paused.
        showNotification(0);
    }

    private void pause() {
        if (mediaPlayer == null) {
            return;
        }
        // Before preparation there is nothing to pause; clearing playing is enough, because
        // onPrepared then leaves the player idle.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playing = false;
        handler.removeCallbacks(progressTask);
        sendState("pause");
        showNotification(1);
    }

    private void resume() {
        if (mediaPlayer == null) {
            return;
        }
        playing = true;
        // Resuming before preparation only sets the flag; onPrepared does the start.
        if (prepared) {
            mediaPlayer.start();
            startProgress();
        }
        sendState("playing");
        showNotification(0);
    }

    private void stop() {
        release();
        sendState("stop");
        // The notification is removed and the service ends, so a later "playing" command finds no
        // player and returns.
        notification.remove();
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A pause that came while preparing keeps the player paused.
        if (playing) {
            mp.start();
            startProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion releases the player, which also clears playing, and sends .complete rather
        // than a "stop" state.
        release();
        sendBroadcast(newBroadcast(".complete"));
        notification.remove();
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onDestroy() {
        telephony().listen(callListener, PhoneStateListener.LISTEN_NONE);
        release();
        notification.remove();
        super.onDestroy();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    private void startProgress() {
        // Removing the task first keeps one loop running after repeated resumes.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        // Clearing the static flag lets other code that reads AudioService.playing see false after
        // stop or completion.
        playing = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showNotification(int buttonState) {
        // When MODE is null the notification type falls back to "audio".
        notification.show(this, buttonState, MODE == null ? "audio" : MODE, outLink);
    }

    private void sendState(String state) {
        Intent intent = newBroadcast(".media.state");
        intent.putExtra("state", state);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String suffix) {
        Intent intent = new Intent(getPackageName() + suffix);
        // setPackage limits each broadcast to receivers in this app's own package.
        intent.setPackage(getPackageName());
        return intent;
    }
}
