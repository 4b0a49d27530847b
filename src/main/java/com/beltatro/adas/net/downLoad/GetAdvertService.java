/*
 * Retrofit GET to app/advert/getAdvert, sending version as a query parameter and returning an
 * AdviseBean observable.
 */
package com.beltatro.adas.net.downLoad;

import com.beltatro.adas.bean.AdviseBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface GetAdvertService {
    @GET("app/advert/getAdvert")
    Observable<AdviseBean> getAdvert(@Query("version") String version);
}
