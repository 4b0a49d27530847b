/*
 * Uploads a voice file together with its location and text fields as one Task.
 * setUploadGossipVoiceParm must be called before subscribing, because start reads the fields only
 * when its Observable is subscribed. The work runs on the task's own cached thread pool and its
 * result is delivered on the Android main thread. The Observable completes when uploadVoiceInfo
 * returns without throwing and errors with the exception otherwise. The server's reply message is
 * shown as a toast.
 */
package com.beltatro.adas.net.trafficPlay.task;

import android.widget.Toast;

import com.norvatra.net.ProgressSubscriber;
import com.norvatra.net.SubscriberOnNextListener;
import com.norvatra.utils.LogUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.CodeData;
import com.beltatro.adas.net.upload.UploadGossipVoiceModelImpl;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadGossipVoiceAsyncTask implements Task<Void> {

    /**
     * This counter is shared by all instances and incremented once per constructor call, so the
     * first task gets id "1" and the next gets "2".
     */
    private static long taskIdCounter = 0;
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private String taskId;
    private String result, lon, lat, userId, location, type, keyword, duration;

    private File voiceFile;
    public UploadGossipVoiceAsyncTask() {
        taskId = String.valueOf(++taskIdCounter);
    }

    public void setUploadGossipVoiceParm(String lon, String lat, String userId, String location, String type, String keyword, String duration, String result, File voiceFile) {
        this.lon = lon;
        this.lat = lat;
        this.userId = userId;
        this.location = location;
        this.type = type;
        this.keyword = keyword;
        this.duration = duration;
        this.result = result;
        this.voiceFile = voiceFile;
    }

    /**
     * @return taskId
     */
    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public Observable<Void> start() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                Exception e = null;
                try {
                    LogUtil.e("当前执行的任务为:" + taskId);
                    uploadVoiceInfo(lon, lat, userId, location, type, keyword, duration, result, voiceFile);
                } catch (Exception e1) {
                    e = e1;
                }

                // Completion here means only that uploadVoiceInfo returned without throwing; no
                // value is emitted either way.
                if (null == e) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.from(executorService)).observeOn(AndroidSchedulers.mainThread());
    }

    private void uploadVoiceInfo(String lon, String lat, String userId, String location, String type, String keyword, String duration, String result, File voiceFile) {
        // With a null file nothing is sent, yet the task still completes normally.
        if (voiceFile != null) {
            SubscriberOnNextListener<CodeData> listener = new SubscriberOnNextListener<CodeData>() {
                @Override
                public void onNext(CodeData entity) {
                Toast.makeText(App.getInstance(), entity.getMessage(), Toast.LENGTH_SHORT).show();
                }
            };
            // Concatenating "" with a String leaves the value unchanged, except that a null value
            // becomes the text "null".
            UploadGossipVoiceModelImpl.getInstance().uploadGossipVoice(
                    new ProgressSubscriber<CodeData>(listener, App.getInstance(), true),
                    lon + "", lat + "", userId, location, type, keyword, duration + "",
                    result, voiceFile);
        }
    }

}
