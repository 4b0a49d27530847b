/*
 * Sends one detection picture, with its coordinates and user fields, as a single multipart request
 * through one shared Retrofit client. The holder class builds the instance on the first
 * getInstance(), and the client and service proxy are reused after that. uploadElectronDogData
 * builds the picture part and one text part per field, then subscribes: the request runs on io,
 * and the result comes back on the Android main thread.
 */
package com.beltatro.adas.net.upload;

import com.norvatra.net.BaseInterceptor;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.UpLoadElectronDogDataResultBean;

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
 * Singleton that uploads a detection picture with its place (multipart app/traffic/upload) with Rx
 * thread switching.
 */
public class UploadElectronDogDataModelImpl implements UploadElectronDogDataModel {
    /**
     * In seconds. Applies only to connecting; read and write keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Media type for every text field part.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private Retrofit retrofit;
    private UploadElectronDogDataService uploadElectronDogDataService;

    /**
     * Same client setup as the other network models: the common interceptor and a 5-second connect
     * timeout.
     */
    private UploadElectronDogDataModelImpl() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new BaseInterceptor(App.getInstance()));
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://test.example/adas/")
                .build();
        // Retrofit generates the upload service from its interface.
        uploadElectronDogDataService = retrofit.create(UploadElectronDogDataService.class);
    }

    public static UploadElectronDogDataModelImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void uploadElectronDogData(final Subscriber<UpLoadElectronDogDataResultBean> subscriber, String lon, String lat, String userId, String location, String type, File imageFile) {
        // Each text field is one plain-text part; the picture goes in the "imageFile" part.
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("imageFile", imageFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), imageFile));
        // The argument order must match the service method's part order: lon, lat, userId,
        // location, type, then the image.
        uploadElectronDogDataService.uploadElectronDogData(text(lon), text(lat), text(userId), text(location), text(type), imagePart)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * A null value becomes an empty part, so every field is always sent.
     * UploadGossipVoiceModelImpl drops null fields instead.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(TEXT, value == null ? "" : value);
    }

    /**
     * Initialised only on first access, so the instance is created lazily and once.
     */
    private static class SingletonHolder {
        private static final UploadElectronDogDataModelImpl INSTANCE = new UploadElectronDogDataModelImpl();
    }
}
