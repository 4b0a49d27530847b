package com.beltatro.adas.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.voice.VoiceTask;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.Event;
import com.beltatro.adas.bean.GossipData;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Playback runs on the inner mediaPlayer field, not on this object's inherited player; pause and
 * stop act on the field.
 */
public class VoicePlayer extends MediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer mediaPlayer;
    private Timer mTimer = new Timer();

    boolean isPlay = false;

    public VoicePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            // Nothing else here calls start after prepare, so playback begins in onPrepared,
            // registered on this line.
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        // Fires every 1000 ms from the start, on the Timer thread, until stop cancels it.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * The arguments are not used; this only calls start on the inner player.
     */
    public void play(VoiceTask task, Runnable runnable, Context context) {
        mediaPlayer.start();
    }

    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Holds the lock stop takes, so the player is not released between the two checks.
            synchronized (VoicePlayer.this) {
                if (mediaPlayer == null)
                    return;
                if (mediaPlayer.isPlaying()) {
                    handleProgress.sendEmptyMessage(0);
                }
            }
        }
    };

    /**
     * Runs on the main thread, so the duration is read there rather than on the Timer thread.
     */
    private Handler handleProgress = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {


            if (mediaPlayer != null) {
                mediaPlayer.getDuration();

            }
        }
    };
    /**
     * Position in the list given to playUrl(Context, List); each call starts again at 0.
     */
    int index = 0;

    /**
     * Plays the list in order from its first item. For three items the completions post
     * Event(1,"completeding_next"), Event(2,"completeding_next"), then Event(0,"completed").
     */
    public void playUrl(final Context context, final List<GossipData.DataBean.BlockBean.GossipsBean> gossips) {
        try {
            // reset returns the player to idle so setDataSource is accepted whatever state it was
            // in.
            mediaPlayer.reset();

            index = 0;
            Uri uri = Uri.parse(gossips.get(index).getVoice());
            mediaPlayer.setDataSource(context, uri, CommonUtils.getHeaderMap(App.getInstance()));

            mediaPlayer.prepare();
            LogUtil.i("i的值:"+gossips.size());
            // Set after prepare and replaced on every call. An IOException on the next item ends
            // the chain as the last item does.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (index<gossips.size()-1) {//如果当前播放的语音小于链接数
                        index++;
                        try {
                            mp.reset();
                            LogUtil.i("i的值:"+index+"吐槽ID="+gossips.get(index).getGossipId());
                            Uri uri = Uri.parse(gossips.get(index).getVoice());
                            mp.setDataSource(context, uri, CommonUtils.getHeaderMap(App.getInstance()));
                            mp.prepare();
                            EventBus.getDefault().post(new Event(index,"completeding_next"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            index=0;
                            EventBus.getDefault().post(new Event(index,"completed"));
                        }
                    }else {
                        index=0;
                        EventBus.getDefault().post(new Event(index,"completed"));
                    }

                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void playUrl(Context context, String voiceUrl) {
        try {
            // stop sets mediaPlayer to null, so this variant does nothing after stop instead of
            // throwing.
            if (mediaPlayer != null) {
                mediaPlayer.reset();

                Uri uri = Uri.parse(voiceUrl);
                mediaPlayer.setDataSource(context, uri, CommonUtils.getHeaderMap(App.getInstance()));

                mediaPlayer.prepare();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void setPlayer() {

    }

    @Override
    public void pause() {
        mediaPlayer.pause();

    }

    @Override
    public synchronized void stop() {

        if (mediaPlayer != null) {
            // After this the players (the inner one and this object's own) are released and the
            // field is null; play, pause and the list playUrl must not be called again.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mTimer.cancel();
            super.release();
        }

    }

    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        super.setNextMediaPlayer(next);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");


    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {

    }
}
