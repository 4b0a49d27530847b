/*
 * Fetches the list of a user's devices through one shared Retrofit client that carries the common
 * interceptor. The holder class builds the instance on the first getInstance(), so the client and
 * the service proxy are made once and reused. getUserAllDevice() returns at once: the request runs
 * on an io thread, and the Subscriber receives the GetHttpDataBean result or the error on the
 * Android main thread.
 */
package com.beltatro.adas.net.submit;

import com.norvatra.net.GetHttpDataBean;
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
 * Singleton that runs GetUserAllDeviceService calls with Rx thread switching.
 */
public class GetUserAllDeviceModelImpl implements GetUserAllDeviceModel {
    /**
     * In seconds. Applies only to connecting; read and write keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Used only by the constructor to create the service proxy.
     */
    private Retrofit retrofit;
    private GetUserAllDeviceService service;

    private GetUserAllDeviceModelImpl() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // BaseInterceptor is applied to every request this client sends.
        builder.addInterceptor(new BaseInterceptor(App.getInstance()));
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://test.example/adas/")
                .build();
        // Retrofit generates the GetUserAllDeviceService implementation from its interface.
        service = retrofit.create(GetUserAllDeviceService.class);
    }

    public static GetUserAllDeviceModelImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void getUserAllDevice(final Subscriber<GetHttpDataBean> subscriber, final String userId) {
        // userId goes to the service as given. Subscribing triggers the request, and unsubscribing
        // is moved to io as well, so cancelling does no network work on the main thread.
        service.getUserAllDevice(userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Initialised only when first touched by getInstance(), so the singleton is lazy and single.
     */
    private static class SingletonHolder {
        private static final GetUserAllDeviceModelImpl INSTANCE = new GetUserAllDeviceModelImpl();
    }
}
