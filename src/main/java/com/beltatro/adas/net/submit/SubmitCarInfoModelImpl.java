/*
 * Sends car info to the server through one shared Retrofit client. The private constructor runs
 * once, through the holder class, and builds an OkHttp client with a BaseInterceptor and a
 * five-second connect timeout. It then creates the SubmitCarInfoService. submitCarInfo makes the
 * request on the IO scheduler and delivers results on the Android main thread.
 */
package com.beltatro.adas.net.submit;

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

public class SubmitCarInfoModelImpl implements SubmitCarInfoModel {
    private static final int DEFAULT_TIMEOUT = 5;
    private Retrofit retrofit;
    private SubmitCarInfoService submitCarInfoService;

    /**
     * App.getInstance() is read here, during the first getInstance call.
     */
    private SubmitCarInfoModelImpl() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new BaseInterceptor(App.getInstance()));
        // Only the connect timeout is set; read and write timeouts keep the OkHttp defaults.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://test.example/adas/")
                .build();
        submitCarInfoService = retrofit.create(SubmitCarInfoService.class);
    }
    public static SubmitCarInfoModelImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void submitCarInfo(final Subscriber<GetHttpDataBean> subscriber, final int userId, final String carNumber, final String ownerName, final int carType, final String phone, final String colour,final String connectState) {
        // connectState is sent as the deviceMsg form field; callbacks reach the subscriber on the
        // main thread, so it may update views directly.
        submitCarInfoService.submitCarInfo(userId, carNumber, ownerName, carType, phone, colour, connectState)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Holder idiom: INSTANCE is built when this class first loads, which the JVM does only once,
     * even across threads.
     */
    private static class SingletonHolder {
        private static final SubmitCarInfoModelImpl INSTANCE = new SubmitCarInfoModelImpl();
    }
}
