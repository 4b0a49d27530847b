/*
 * A Task that uploads one saved detection picture. The caller sets the file path and then
 * subscribes to start(), which runs uploadEDogPic on this task's own thread pool and reports back
 * on the main thread. uploadEDogPic reads the last saved lon, lat, userId and location from SpUtil
 * and hands them, with the file, to UploadElectronDogDataModelImpl. That upload is itself
 * asynchronous, so start() completes once the request has been handed off, and the server's reply
 * is only logged.
 */
package com.beltatro.adas.net.trafficPlay.task;

import com.norvatra.net.ProgressSubscriber;
import com.norvatra.net.SubscriberOnNextListener;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.UpLoadElectronDogDataResultBean;
import com.beltatro.adas.net.upload.UploadElectronDogDataModelImpl;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uploads one saved detection picture with the user's last stored position.
 */
public class UploadEDogPicAsyncTask implements Task<Void> {

    /**
     * Shared by all instances and bumped in each constructor, so ids run 1, 2, 3 in creation
     * order.
     */
    private static long taskIdCounter = 0;
    /**
     * Each task has its own pool, and start() subscribes on it.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private String taskId;
    private String eDogPicLocalPath;

    public UploadEDogPicAsyncTask() {
        taskId = String.valueOf(++taskIdCounter);
    }

    /**
     * Call this before start(). Without it, or when the file is missing, no upload is made.
     */
    public void setEDogPicLocalPath(String path) {
        this.eDogPicLocalPath = path;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public Observable<Void> start() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // Any exception from the upload call is caught and routed to onError, so it never
                // escapes on the pool thread.
                Exception e = null;
                try {
                    LogUtil.e("当前执行的任务为:" + taskId);
                    uploadEDogPic();
                } catch (Exception e1) {
                    e = e1;
                }

                // Completion means uploadEDogPic returned, which only means the upload request has
                // been subscribed, not that the server has answered.
                if (null == e) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.from(executorService)).observeOn(AndroidSchedulers.mainThread());
    }

    private void uploadEDogPic() {
        // A null path or a missing file skips the upload, and start() still completes normally.
        File picFile = eDogPicLocalPath == null ? null : new File(eDogPicLocalPath);
        if (picFile != null && picFile.exists()) {
            SubscriberOnNextListener<UpLoadElectronDogDataResultBean> listener = new SubscriberOnNextListener<UpLoadElectronDogDataResultBean>() {
                @Override
                public void onNext(UpLoadElectronDogDataResultBean entity) {
                    // The server's code and message are only logged; they do not affect how the
                    // task ends.
                    LogUtil.e("电子狗图片上传:" + entity.getCode() + " " + entity.getMessage());
                }
            };
            App app = App.getInstance();
            // Values never saved fall back to "0" for lon and lat and to an empty string for
            // userId and location.
            UploadElectronDogDataModelImpl.getInstance().uploadElectronDogData(
                    new ProgressSubscriber<UpLoadElectronDogDataResultBean>(listener, app, false),
                    SpUtil.getString(app, "lon", "0"), SpUtil.getString(app, "lat", "0"),
                    SpUtil.getString(app, "userId", ""), SpUtil.getString(app, "location", ""),
                    "1", picFile);
        }
    }
}
