/*
 * Fetches one user's details through a single shared Retrofit client that carries the common
 * interceptor. The holder class creates the instance on the first getInstance(), and later calls
 * reuse the same client and service proxy. getUserInfo() returns immediately: the request runs on
 * an io thread, and the Subscriber gets the parsed UserInfoDetailBean or the error on the Android
 * main thread.
 */
package com.beltatro.adas.net.submit;

import com.beltatro.adas.bean.UserInfoDetailBean;
import com.norvatra.net.BaseInterceptor;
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
 * Singleton that runs GetUseInfoService calls with Rx thread switching.
 */
public class GetUseInfoModelImpl implements GetUseInfoModel {
    /**
     * In seconds. Applies only to connecting; read and write keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Needed only to create the service proxy in the constructor.
     */
    private Retrofit retrofit;
    private GetUseInfoService service;

    private GetUseInfoModelImpl() {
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
        // Retrofit builds the GetUseInfoService implementation from its interface.
        service = retrofit.create(GetUseInfoService.class);
    }

    public static GetUseInfoModelImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void getUserInfo(final Subscriber<UserInfoDetailBean> subscriber, final String userId) {
        // userId is passed on unchanged. Subscribing sends the request, and unsubscribing also
        // happens on io, so cancelling off the main thread does no network work.
        service.getUserInfo(userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Loaded only on the first getInstance(), so construction is lazy and happens once.
     */
    private static class SingletonHolder {
        private static final GetUseInfoModelImpl INSTANCE = new GetUseInfoModelImpl();
    }
}
