/*
 * A tappable audio row that drives AudioService with intents and follows its progress through
 * broadcasts. Taps and play/setProgress post message codes to a handler. The handler sends start,
 * pause or resume intents, swaps the play icon and records the result in the state string. Four
 * broadcast receivers, added by registerReceiver and removed by unregisterReceiver, update that
 * same state string, the icon and the seek bar from service events. So the next tap's action
 * depends on both local taps and service broadcasts. url, name, time and progress are also written
 * to AudioSharedPreference under the AUDIO_* keys.
 */
package com.zenbefen.android.factory.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.community.base.AudioSharedPreference;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.AudioService;
import com.zenbefen.android.community.constants.SharedPreferenceService;
import com.zenbefen.android.community.util.ThemeUtil;
import com.zenbefen.android.community.util.Util;

/**
 * 音频播放控件
 */
public class NewAudioViewLayout extends RelativeLayout {

    private Context context;
    private ImageView audioImg;
    private String url;
    /**
     * Null until first set. The handler and receivers use "play", "playing", "pause", "stop" or ""
     * (after completion), and the click listener branches on these values.
     */
    private String state;
    private TextView audioName;
    private TextView audioTime;
    private SeekBar audioSeekbar;
    private RelativeLayout audioNewLayout;

    private boolean isFirst = true;
    private boolean isStop = false;

    private MyProgressBroadCastReceiver progressReceiver;
    private TelephoneBroadcastReceiver telReceiver;
    private MediaStateBroadcastReceiver stateReceiver;
    private CompleteBroadCastReceiver completeReceiver;

    /**
     * Message codes handled by the handler: PLAY starts the url from scratch, PLAYING resumes,
     * PAUSE pauses.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;

    /**
     * Keys under which this view writes values to AudioSharedPreference.
     */
    public static String AUDIO_URL = "audio_url";
    public static String AUDIO_NAME = "audio_name";
    public static String AUDIO_TIME = "audio_time";
    public static String AUDIO_STATE = "audio_state";
    public static String AUDIO_ID = "audio_id";
    public static String AUDIO_CLOSE = "audio_close";
    public static String AUDIO_PROGRESS = "audio_progress";

    private AudioSharedPreference audioSharedPreference = null;
    private SharedPreferenceService mSharedPreferenceService = null;

    /**
     * Sent to the service as the "outLink" extra on each fresh start.
     */
    public String detail_id;

    public NewAudioViewLayout(Context context) {
        super(context);
        audioSharedPreference = AudioSharedPreference.getInstance(context);
        init(context);
    }

    public NewAudioViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioSharedPreference = AudioSharedPreference.getInstance(context);
        init(context);
    }

    public NewAudioViewLayout(Context context, SharedPreferenceService s, String id) {
        super(context);
        audioSharedPreference = AudioSharedPreference.getInstance(context);
        mSharedPreferenceService = s;
        // Only this constructor sets mSharedPreferenceService, so only views built this way also
        // record the name under "live_play_program".
        detail_id = id;
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_new_audio, null);
        assignViews(view);
    }

    private void assignViews(View view) {
        audioNewLayout = (RelativeLayout) view.findViewById(R.id.audio_new_layout);
        audioImg = (ImageView) view.findViewById(R.id.audio_img);
        audioName = (TextView) view.findViewById(R.id.audio_name);
        audioTime = (TextView) view.findViewById(R.id.audio_time);
        audioSeekbar = (SeekBar) view.findViewById(R.id.audio_seekbar);
        // The seek bar starts at 0 and invisible; showSeekbar reveals it.
        audioSeekbar.setProgress(0);
        audioSeekbar.setVisibility(View.INVISIBLE);
        ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_on);
        addView(view);
        initData();
    }

    /**
     * Each case starts AudioService with a "state" extra and swaps the icon: audio_off while
     * playing, audio_on when paused. Only the PLAY case passes the url and outLink.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAY://第一次开始播放
                    Intent audioIntent = new Intent(context, AudioService.class);
                    // A static field on the service class, so this value is shared across the
                    // process.
                    AudioService.MODE = "audio";
                    audioIntent.putExtra("state", "play");
                    audioIntent.putExtra("url", url);
                    audioIntent.putExtra("outLink", detail_id);

                    context.startService(audioIntent);
                    ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_off);
                    state = "play";
                    break;

                case STATE_PLAYING:
                    Intent playingIntent = new Intent(context, AudioService.class);
                    playingIntent.putExtra("state", "playing");
                    context.startService(playingIntent);
                    ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_off);
                    state = "playing";
                    break;

                case STATE_PAUSE:
                    Intent pauseIntent = new Intent(context, AudioService.class);
                    pauseIntent.putExtra("state", "pause");
                    context.startService(pauseIntent);
                    ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_on);
                    state = "pause";
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void initData() {
        // The bar only displays progress; users cannot drag it.
        audioSeekbar.setEnabled(false);

        audioNewLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (url == null || TextUtils.isEmpty(url)) {
                    CustomToast.showToast(context, "播放地址不存在", 100);
                    return;
                }

                // Null or empty state starts playback; "play" or "playing" pauses; "pause"
                // resumes; "stop" starts again from the url; any other value only shows a toast.
                if (TextUtils.isEmpty(state)) {//第一次播放
                    handler.sendEmptyMessage(STATE_PLAY);
                } else if ("play".equals(state) || "playing".equals(state)) {
                    handler.sendEmptyMessage(STATE_PAUSE);
                } else if ("pause".equals(state)) {
                    handler.sendEmptyMessage(STATE_PLAYING);
                } else if ("stop".equals(state)) {
                    handler.sendEmptyMessage(STATE_PLAY);
                } else {
                    CustomToast.showToast(context, "请选择要播放的音频", 100);
                }
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
        if (audioSharedPreference != null) {
            // The url is persisted even when it is null or empty.
            audioSharedPreference.putString(AUDIO_URL, url);
        }
    }

    public void setName(String audio_name) {
        // Nothing is shown or stored if the name view was not found.
        if (audioName != null) {
            audioName.setText(audio_name);
            if (audioSharedPreference != null) {
                if (mSharedPreferenceService != null) {
                    mSharedPreferenceService.put("live_play_program", audio_name);
                }
                audioSharedPreference.putString(AUDIO_NAME, audio_name);
            }
        }
    }

    public void setTime(String time) {
        // A null time is ignored, so the previous text and stored value remain.
        if (time != null) {
            audioTime.setText(time);
            if (audioSharedPreference != null) {
                audioSharedPreference.putString(AUDIO_TIME, time);
            }
        }
    }

    /**
     * Always starts a fresh PLAY with the url, whatever the current state, and hides the seek bar.
     */
    public void play() {
        if (url == null || TextUtils.isEmpty(url)) {
            CustomToast.showToast(context, "请选择要播放的音频", 100);
        } else {
            audioSeekbar.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(STATE_PLAY);
        }
    }

    /**
     * Only "playing" shows audio_off. Every other value, including "play", shows audio_on, even
     * though the handler shows audio_off for "play".
     */
    public void setState(String s) {
        state = s;
        if (TextUtils.equals(state, "playing")) {
            ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_off);
        } else {
            ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_on);
        }
    }

    public void showSeekbar() {
        audioSeekbar.setVisibility(View.VISIBLE);
    }

    public void initProgress() {
        if (audioSeekbar != null) {
            audioSeekbar.setProgress(0);
        }
    }

    public void setProgress(int progress) {
        if (url == null || TextUtils.isEmpty(url)) {
            CustomToast.showToast(context, "请选择要播放的音频", 100);
        } else {
            if (audioSeekbar != null) {
                // Starts a fresh PLAY with the url, then places the bar at the given value; the
                // message is handled later on the handler's queue.
                handler.sendEmptyMessage(STATE_PLAY);
                audioSeekbar.setProgress(progress);
            }
        }
    }


    public void onResume() {
    }


    /**
     * 注册播放界面广播接收器
     */
    public void registerReceiver() {
        // The four action names are built from the package name, so they match only broadcasts
        // carrying those exact prefixed actions.
        progressReceiver = new MyProgressBroadCastReceiver();
        IntentFilter progressReceiverFilter = new IntentFilter(context.getPackageName() + ".progress");
        context.registerReceiver(progressReceiver, progressReceiverFilter);//接收播放进度

        telReceiver = new TelephoneBroadcastReceiver();
        IntentFilter telReceiverFilter = new IntentFilter(context.getPackageName() + ".telephone");
        context.registerReceiver(telReceiver, telReceiverFilter);//接收来电话广播

        stateReceiver = new MediaStateBroadcastReceiver();
        IntentFilter stateReceiverFilter = new IntentFilter(context.getPackageName() + ".media.state");
        context.registerReceiver(stateReceiver, stateReceiverFilter);//控制播放状态

        completeReceiver = new CompleteBroadCastReceiver();
        IntentFilter completeReceiverFilter = new IntentFilter(context.getPackageName() + ".complete");
        context.registerReceiver(completeReceiver, completeReceiverFilter);//完成播放
    }

    /**
     * Only receivers that were created are unregistered. Passing false stops AudioService. Passing
     * true keeps it running and shows a tip when Wi-Fi is inactive while AudioService.playing is
     * true.
     */
    public void unregisterReceiver(boolean needPlayBack) {
        if (progressReceiver != null) {
            context.unregisterReceiver(progressReceiver);
        }
        if (telReceiver != null) {
            context.unregisterReceiver(telReceiver);
        }
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
        }
        if (completeReceiver != null) {
            context.unregisterReceiver(completeReceiver);
        }
        if (!needPlayBack) {
            context.stopService(new Intent(context, AudioService.class));
        } else {
            if (!Util.isWifiActive(context) && AudioService.playing) {
                CustomToast.showToast(context, context.getString(R.string.audio_playing_tip), 100);
            }
        }
    }

    private class MyProgressBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            // A total of 0 is skipped, which avoids dividing by zero.
            if (total > 0) {
                // Multiplying before dividing keeps precision in long arithmetic: position 30,000
                // of total 120,000 gives 100 × 30,000 / 120,000 = 25.
                int progress = (int) (100 * position / total);
                audioSeekbar.setProgress(progress);
                audioSharedPreference.putInt(AUDIO_PROGRESS, progress);
                audioSeekbar.invalidate();
            }
        }
    }

    private class TelephoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks playback as paused in the view only; no intent is sent to the service.
            ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_on);
            state = "pause";
        }
    }

    private class MediaStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is copied from the broadcast. "pause" and "stop" show audio_on, "playing"
            // shows audio_off, and any other value leaves the icon as it is.
            state = intent.getStringExtra("state");
            if (state.equals("pause")) {
                ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_on);
            }
            if (state.equals("playing")) {
                ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_off);
            }
            if (state.equals("stop")) {
                ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_on);
            }
        }
    }

    private class CompleteBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Resetting to "" sends the next tap down the first-play branch, which restarts from
            // the url. The seek bar returns to 0.
            state = "";
            ThemeUtil.setImageResource(context, audioImg, R.drawable.audio_on);
            audioSeekbar.setProgress(0);
        }
    }
}
