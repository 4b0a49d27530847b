/*
 * Uploads one spoken report, made of its text fields and an audio clip, through a single shared
 * Retrofit client. The holder class builds the instance on the first getInstance().
 * uploadGossipVoice wraps each field with text() and the clip with a file part, then subscribes:
 * the upload runs on an io thread, and the CodeData reply or error reaches the Subscriber on the
 * Android main thread.
 */
package com.beltatro.adas.net.upload;

import com.norvatra.constant.KeyConstants;
import com.norvatra.net.BaseInterceptor;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.CodeData;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Singleton that uploads a spoken report (its text fields and the audio clip) as one multipart
 * POST app/gossip/upload, with Rx thread switching.
 */
public class UploadGossipVoiceModelImpl implements UploadGossipVoiceModel {
    /**
     * In seconds, and only for connecting; read and write keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Media type used for every non-null text field.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private Retrofit retrofit;
    private UploadGossipVoiceService uploadGossipVoiceService;

    private UploadGossipVoiceModelImpl() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request passes through BaseInterceptor, built with the application context.
        builder.addInterceptor(new BaseInterceptor(App.getInstance()));
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://test.example/adas/")
                .build();
        // Retrofit generates the upload service from its interface.
        uploadGossipVoiceService = retrofit.create(UploadGossipVoiceService.class);
    }

    public static UploadGossipVoiceModelImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * audioFile must not be null, because its name is read first. The part is always labelled
     * audio/wav, whatever the file holds.
     */
    @Override
    public void uploadGossipVoice(Subscriber<CodeData> subscriber, String lon, String lat, String userId, String location, String type, String keyword, String fileDuration, String phoneticContent, File audioFile) {
        // The clip goes in the part named "audioFile"; a null text field is left out of the form.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(KeyConstants.AUDIOFILE, audioFile.getName(),
                RequestBody.create(MediaType.parse("audio/wav"), audioFile));
        // The order must match the service method's parts: lon, lat, userId, location, type,
        // keyword, fileDuration, phoneticContent, then the audio.
        uploadGossipVoiceService.uploadGossipVoice(text(lon), text(lat), text(userId), text(location), text(type),
                text(keyword), text(fileDuration), text(phoneticContent), filePart)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private static RequestBody text(String value) {
        // Returns null rather than an empty body, so the caller can drop a field by passing null.
        return value == null ? null : RequestBody.create(TEXT, value);
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance() only, so there is a single lazily made instance.
         */
        private static final UploadGossipVoiceModelImpl INSTANCE = new UploadGossipVoiceModelImpl();
    }
}
