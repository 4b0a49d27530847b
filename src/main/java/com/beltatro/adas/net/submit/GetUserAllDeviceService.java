/*
 * Retrofit GET to app/device/getUserAllDevice with userId as a query parameter and a fixed JSON
 * Content-type header, returning a GetHttpDataBean observable.
 */
package com.beltatro.adas.net.submit;

import com.norvatra.net.GetHttpDataBean;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface GetUserAllDeviceService {

    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("app/device/getUserAllDevice")
    Observable<GetHttpDataBean> getUserAllDevice(@Query("userId") String userId);
}
