/*
 * Keeps one Retrofit client for the speed-camera query and exposes a single call that reports to
 * the caller's Subscriber. The holder class builds the instance on the first getInstance(), so the
 * OkHttp client, the interceptor and the service proxy are created once and shared by every
 * caller. Each call returns at once: the request runs on an io thread, and its result or error is
 * delivered on the Android main thread.
 */
package com.beltatro.adas.net.downLoad;

import com.norvatra.net.BaseInterceptor;
import com.norvatra.net.GetHttpDataBean;
import com.beltatro.adas.App;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Singleton that fetches the speed cameras of geohash blocks (POST app/traffic/getData) with Rx
 * thread switching.
 */
public class DownLoadElectronDogDataModelImpl implements DownLoadElectronDogDataModel {
    /**
     * In seconds, and for connecting only; read and write keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    private Retrofit retrofit;
    private DownLoadElectronDogDataService downLoadElectronDogDataService;

    private DownLoadElectronDogDataModelImpl() {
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
        // Retrofit generates the service implementation from its interface.
        downLoadElectronDogDataService = retrofit.create(DownLoadElectronDogDataService.class);
    }

    public static DownLoadElectronDogDataModelImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void downLoadElectronDogData(Subscriber<GetHttpDataBean> subscriber, String blocks) {
        // blocks is sent exactly as given, so the caller formats the block list. Unsubscribing
        // also runs on io, so cancelling from the main thread does no network teardown there.
        downLoadElectronDogDataService.downLoadElectronDogData(blocks)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The JVM runs this initialiser only when getInstance() first touches the class, so the
     * singleton is built lazily and once.
     */
    private static class SingletonHolder {
        private static final DownLoadElectronDogDataModelImpl INSTANCE = new DownLoadElectronDogDataModelImpl();
    }
}
