/*
 * Keeps one shared helper that hands VoiceTask objects to VoiceManager and logs their start,
 * completion and errors. setVoiceTask stores the task and runs playTask at once, which attaches
 * the logging listener and then calls executeNow. stopPlayTask cancels that same stored task, so
 * it depends on setVoiceTask having run first.
 */
package com.beltatro.adas.utils;

import android.content.Context;
import android.util.Log;

import com.norvatra.utils.voice.VoiceError;
import com.norvatra.utils.voice.VoiceListener;
import com.norvatra.utils.voice.VoiceTask;

public class VoicePlayUtils {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static VoicePlayUtils instance = null;
    private Context context;
    private static final String TAG = "VoicePlayUtils";
    private VoiceTask voiceTask;

    public VoicePlayUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance. The context passed then is kept, and contexts
     * passed on later calls are ignored.
     */
    public static VoicePlayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new VoicePlayUtils(context);
        }
        return instance;
    }


    /**
     * Replaces any earlier stored task, so stopPlayTask afterwards targets only this one.
     */
    public void setVoiceTask(VoiceTask voiceTask) {
        this.voiceTask = voiceTask;
        playTask();
    }

    /**
     * 所有任务完成或者生命周期结束后别忘了清除
     */
    public void playTask() {
        // voiceTask must already be set, and the listener is attached before executeNow so this
        // task's start and errors get logged.
        voiceTask.setListener(new VoiceListener() {
            @Override
            public void onCompleted(VoiceTask task) {
                Log.e(TAG, "播放完成：" + task);
            }

            @Override
            public void onError(final VoiceTask task, VoiceError err) {
                super.onError(task, err);
                Log.e(TAG, err.toString());
            }

            @Override
            public void onStart(VoiceTask task) {
                super.onStart(task);
                Log.e(TAG, task.toString());

            }
        });
        // The context used here is the one stored when the instance was created.
        VoiceManager.getInstance(context).executeNow(voiceTask);
    }


    /**
     * 开始播放当前播放语音任务
     */

    public void startPlayTask() {
        VoiceManager.getInstance(context).startTask();
    }

    /**
     * 停止当前播放语音
     */
    public void stopPlayTask() {
        // Passes the task last stored by setVoiceTask, not a task chosen by VoiceManager.
        VoiceManager.getInstance(context).cancelCurrentTask(voiceTask);
    }
    /**
     * 停止并且清空播放语音
     */
    public void clearAndReleasePlayTask() {
        // Goes through the same shared VoiceManager instance as playTask and startPlayTask.
        VoiceManager.getInstance(context).clearAndRelease();
    }
}
