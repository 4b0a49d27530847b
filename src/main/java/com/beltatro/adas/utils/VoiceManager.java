package com.beltatro.adas.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.voice.VoiceError;
import com.norvatra.utils.voice.VoiceListener;
import com.norvatra.utils.voice.VoiceTask;

import java.util.LinkedList;

/**
 * Plays VoiceTasks one at a time with a MediaPlayer, telling each task's VoiceListener onStart,
 * onError and onCompleted. Call it on the main thread; the player's callbacks come there too.
 */
public class VoiceManager {
    private static VoiceManager instance;
    private final Context context;
    private final LinkedList<VoiceTask> queue = new LinkedList<>();
    private MediaPlayer player;
    private VoiceTask currentTask;

    private VoiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager(context);
        }
        return instance;
    }

    /**
     * Queues the task; it plays once those before it are done.
     */
    public void submit(VoiceTask task) {
        queue.add(task);
        startTask();
    }

    /**
     * Stops what is playing and plays this task at once; the queue goes on after it.
     */
    public void executeNow(VoiceTask task) {
        stopPlayer();
        play(task);
    }

    /**
     * Plays the next queued task if nothing is playing.
     */
    public void startTask() {
        if (currentTask == null && !queue.isEmpty()) {
            play(queue.poll());
        }
    }

    /**
     * Stops the task playing now if it is this one, or whatever plays when task is null; a task
     * still waiting is taken out of the queue.
     */
    public void cancelCurrentTask(VoiceTask task) {
        if (task != null) {
            queue.remove(task);
        }
        if (currentTask != null && (task == null || task == currentTask)) {
            stopPlayer();
        }
    }

    public void clearAndRelease() {
        queue.clear();
        stopPlayer();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stopPlayer() {
        currentTask = null;
        if (player != null) {
            try {
                player.reset();
            } catch (IllegalStateException e) {
                LogUtil.e(e.toString());
            }
        }
    }

    private void play(final VoiceTask task) {
        currentTask = task;
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        final MediaPlayer mp = player;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (currentTask != task) {
                    return;
                }
                p.start();
                VoiceListener listener = task.getListener();
                if (listener != null) {
                    listener.onStart(task);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (currentTask != task) {
                    return;
                }
                currentTask = null;
                VoiceListener listener = task.getListener();
                if (listener != null) {
                    listener.onCompleted(task);
                }
                startTask();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (currentTask == task) {
                    fail(task, new VoiceError(what, extra, "play failed"));
                }
                return true;
            }
        });
        try {
            mp.setDataSource(context, Uri.parse(task.getUrl()), CommonUtils.getHeaderMap(context));
            mp.prepareAsync();
        } catch (Exception e) {
            fail(task, new VoiceError(-1, 0, e.toString()));
        }
    }

    private void fail(VoiceTask task, VoiceError error) {
        stopPlayer();
        VoiceListener listener = task.getListener();
        if (listener != null) {
            listener.onError(task, error);
        }
        startTask();
    }
}
